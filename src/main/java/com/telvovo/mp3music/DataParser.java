/*
 * Fetches a URL with an HTTP GET, reads the whole response body into memory, decodes it as UTF-8
 * and parses it as one JSON object. Any I/O or JSON failure is logged under the api_data tag and
 * becomes null, so every caller must check for null before using the result.
 */
package com.telvovo.mp3music;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class DataParser {

    /** GETs the url and returns its body as JSON, or null when nothing usable comes back. */
    public static JSONObject getDataFromWeb(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // HttpURLConnection's getInputStream throws an IOException for an error status such as
            // 404, so an error page is never parsed and null is returned instead.
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return new JSONObject(body.toString("UTF-8"));
            } finally {
                // Runs after the return value has been built, and also on failure, so the
                // connection is released on every path.
                connection.disconnect();
            }
        } catch (IOException | JSONException e) {
            Log.i("api_data", "" + e.getLocalizedMessage());
            return null;
        }
    }
}
