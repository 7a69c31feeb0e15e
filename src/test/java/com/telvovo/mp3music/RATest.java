package com.telvovo.mp3music;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager.ShadowRequest;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RATest {
    static Process catalogue;

    @BeforeClass
    public static void startCatalogue() throws Exception {
        // Launches the stub with the JDK that runs the tests, in single-file source mode; the
        // relative path needs the project root as working directory. Stderr is merged into stdout,
        // so one stream carries all its output.
        catalogue = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/catalogue/Catalogue.java")
                .redirectErrorStream(true).start();
        // Its first line says that it listens.
        assertNotNull(new BufferedReader(new InputStreamReader(catalogue.getInputStream())).readLine());
    }

    @AfterClass
    public static void stopCatalogue() {
        // The server's thread is not a daemon, so without this the process would keep port 8089
        // bound after the run.
        catalogue.destroy();
    }

    // Runs the main looper, with the background threads going on in real time, until done holds.
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times. Each round sleeps 20 ms of real time so background threads can
        // progress, then advances the main looper by 100 ms of looper time. A condition therefore
        // gets about 4 s of real time and 20 s of looper time before the final assert fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    static boolean loaded(View parent, int image) {
        return ((ImageView) parent.findViewById(image)).getDrawable() != null;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    // Starts RA as Android does and waits until its task has stopped the spinner.
    static RA start() throws InterruptedException {
        // setup drives the activity through create, start and resume and makes it visible, as a
        // launch would; that is what starts the fetch.
        RA ra = Robolectric.buildActivity(RA.class).setup().get();
        SwipeRefreshLayout spinner = ra.findViewById(R.id.swiperefresh);
        waitFor(() -> !spinner.isRefreshing());
        return ra;
    }

    // Waits for the rows of the three tracks that match Data.main's query.
    static RecyclerView rows(RA ra) throws InterruptedException {
        RecyclerView list = ra.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 3);
        return list;
    }

    static Dialog openSecondTrack(RA ra) throws InterruptedException {
        // Index 1 is the second row, which the first test shows is Under a Blue Sky. The dialog
        // opened by the click is read back from Robolectric's record of the latest dialog.
        rows(ra).getChildAt(1).findViewById(R.id.relative).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsTheCataloguesTracksForTheQuery() throws Exception {
        RecyclerView list = rows(start());
        // Name and size-view text alternate, read at 2*i and 2*i+1; for i = 1 that gives Under a
        // Blue Sky and The Quiet Hours.
        String[] expected = {"Blue Sky Morning", "Anna Lind", "Under a Blue Sky", "The Quiet Hours",
                "Night Train", "Blue Sky Trio"};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals(expected[2 * i], text(row, R.id.name));
            assertEquals(expected[2 * i + 1], text(row, R.id.size));
            // Images arrive asynchronously, so each row waits until its ImageView holds a
            // drawable.
            waitFor(() -> loaded(row, R.id.imageView));
        }
    }

    @Test
    public void theListChangesOnlyOnTheMainThread() throws Exception {
        ArrayList<Runnable> tasks = new ArrayList<>();
        // AsyncTask runnables are collected instead of run, so the test chooses the thread and the
        // moment for the background work.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        RA ra = Robolectric.buildActivity(RA.class).setup().get();
        // The first collected task is the fetch that setup started. Running it on a plain thread
        // and joining it finishes the background part while the main looper has not yet run.
        Thread background = new Thread(tasks.get(0));
        background.start();
        background.join();
        // The adapter is still empty after the background run, so the list changes only when the
        // looper delivers the result. rows then runs the looper and expects three rows.
        assertEquals(0, ((RecyclerView) ra.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        rows(ra);
    }

    @Test
    public void showsAnEmptyListWhenTheCatalogueIsUnreachableOrBroken() throws Exception {
        // Data.main is shared with every other test, so the old value is restored in finally even
        // when an assertion fails.
        String main = Data.main;
        // Nothing listens on port 1; the album cover is no JSON.
        for (String url : new String[]{"http://localhost:1/tracks", "http://localhost:8089/cover.png"}) {
            Data.main = url;
            try {
                RecyclerView list = start().findViewById(R.id.recycler_view);
                assertEquals(0, list.getAdapter().getItemCount());
            } finally {
                Data.main = main;
            }
        }
    }

    @Test
    public void tappingARowOpensItsDetailAndAsksToWriteStorage() throws Exception {
        RA ra = start();
        Dialog dialog = openSecondTrack(ra);
        View shown = dialog.getWindow().getDecorView();
        assertEquals("Under a Blue Sky", text(shown, R.id.name));
        waitFor(() -> loaded(shown, R.id.img));
        PermissionsRequest request = shadowOf(ra).getLastRequestedPermission();
        // Request code 10 with WRITE_EXTERNAL_STORAGE as the first permission shows that opening
        // the detail asks to write storage.
        assertEquals(10, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The dialog stays open after back is pressed, so back does not dismiss it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void downloadEnqueuesTheTracksAudioOnceStorageMayBeWritten() throws Exception {
        RA ra = start();
        View download = openSecondTrack(ra).findViewById(R.id.download);
        // Kept so the next check can show that a click without the grant makes a fresh request
        // instead of enqueuing.
        PermissionsRequest asked = shadowOf(ra).getLastRequestedPermission();
        download.performClick();
        DownloadManager manager = ra.getSystemService(DownloadManager.class);
        assertEquals(0, shadowOf(manager).getRequestCount());
        assertNotSame(asked, shadowOf(ra).getLastRequestedPermission());
        // Granting through the application shadow makes the next permission check pass, so the
        // second click enqueues.
        shadowOf(ra.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        download.performClick();
        assertEquals(1, shadowOf(manager).getRequestCount());
        // A query with no filter returns every download, and the only one is the request just
        // made.
        Cursor queued = manager.query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        ShadowRequest request = shadowOf(shadowOf(manager).getRequest(queued.getLong(
                queued.getColumnIndex(DownloadManager.COLUMN_ID))));
        assertEquals("http://localhost:8089/under-a-blue-sky.mp3", request.getUri().toString());
        assertEquals("Under a Blue Sky", request.getTitle().toString());
        assertEquals("Mp3 Downloading", request.getDescription().toString());
        assertTrue(request.getDestination().getPath().endsWith("/Download/Under a Blue Sky.mp3"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your Downloading is starting"));
    }

    @Test
    public void licViewsTheTracksLicence() throws Exception {
        RA ra = start();
        openSecondTrack(ra).findViewById(R.id.lic).performClick();
        // getNextStartedActivity returns the earliest intent not yet read, here the one the lic
        // click started.
        Intent started = shadowOf(ra).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("http://creativecommons.org/licenses/by-nc/3.0/", started.getDataString());
    }

    @Test
    public void closeDismissesTheDetail() throws Exception {
        Dialog dialog = openSecondTrack(start());
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }
}
