// Stand-in for the online music catalogue that Data.main names: a small HTTP server on this machine.
// Run from the project's root: java stubs/catalogue/Catalogue.java
// GET /tracks?search=<term> answers {"results":[...]} with each track of tracks.tsv whose line holds the term
// (case aside); any other path serves the file of that name from this folder (album images, audio).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.StringJoiner;

public class Catalogue {
    static final Path DIR = Paths.get("stubs", "catalogue");

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        server.createContext("/", Catalogue::handle);
        server.start();
        System.out.println("Catalogue stand-in listening on http://localhost:8089/");
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        if (path.equals("/tracks")) {
            body = tracks(exchange).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
        } else {
            Path file = DIR.resolve(path.substring(1));
            if (!Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = Files.readAllBytes(file);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String tracks(HttpExchange exchange) throws IOException {
        String term = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("search=")) {
                term = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8).toLowerCase();
            }
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        StringJoiner results = new StringJoiner(",", "{\"results\":[", "]}");
        for (String line : Files.readAllLines(DIR.resolve("tracks.tsv"))) {
            String[] f = line.split("\t");
            if (line.startsWith("#") || f.length < 5 || !line.toLowerCase().contains(term)) {
                continue;
            }
            results.add("{\"name\":" + quote(f[0]) + ",\"artist_name\":" + quote(f[1])
                    + ",\"license_ccurl\":" + quote(f[2]) + ",\"album_image\":" + quote(base + f[3])
                    + ",\"audiodownload\":" + quote(base + f[4]) + "}");
        }
        return results.toString();
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
