/*
 * Checks the leaderboard and PME web screens and the crash handler under Robolectric. Web tests
 * start the local service, log a user in and open the screen. They then read from the WebView's
 * shadow the URL it was told to load, and fetch that URL's path and query from the HOSTNAME
 * service to check the page. The crash test records what the app's handler passes on and reads the
 * log file it wrote.
 */
package com.quateto.fitnessprod;

import static com.quateto.fitnessprod.AppTestSupport.app;
import static com.quateto.fitnessprod.AppTestSupport.loggedIn;
import static com.quateto.fitnessprod.AppTestSupport.server;
import static com.quateto.fitnessprod.AppTestSupport.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The leaderboard and PME web views, and the crash log. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesAndCrashLogTest {

    private static String loadedUrl(Activity screen) {
        // Robolectric's WebView loads nothing; the shadow only records the last URL passed to it,
        // which is what this returns.
        return shadowOf((WebView) screen.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** The page the service answers for the URL's path and query. */
    private static String page(String url) throws Exception {
        Uri uri = Uri.parse(url);
        // The loaded URL's scheme and host are dropped for http and HOSTNAME, so the leaderboard's
        // https address on another host is still fetched from the service this test started.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + app().getString(R.string.HOSTNAME)
                + uri.getEncodedPath() + "?" + uri.getEncodedQuery()).openConnection();
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void leaderboardLoadsTheTopTenPageForTheUsersEmail() throws Exception {
        server();
        loggedIn("board@gmail.com");
        Activity board = Robolectric.buildActivity(LeaderBoardActivity.class).setup().get();

        String url = loadedUrl(board);
        // The email in the query is percent-encoded, the @ appearing as %40.
        assertEquals("https://fitness-service.example/MobileOcrWebService/HealthApp/leaderBoardTop10enc_new.jsp?emailid="
                + "asha.rao%40example.com", url);
        String html = page(url);
        assertTrue(html.contains("<table>"));
        assertTrue(html.contains("<tr style=\"font-weight:bold\"><td>"));
        assertTrue(html.contains("Asha Rao"));
    }

    @Test
    public void pmeCardOpensThePmePageForTheEmployee() throws Exception {
        server();
        loggedIn("pme@gmail.com");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.llPme).performClick();
        Intent open = waitForStart(home, PmeWebViewActivity.class);

        // The intent Home started is passed in, so the PME screen is built with whatever Home put
        // into it.
        Activity pme = Robolectric.buildActivity(PmeWebViewActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        String url = loadedUrl(pme);
        assertEquals("http://" + app().getString(R.string.HOSTNAME) + "/MobileOcrWebService/HealthApp/pmeStatus.jsp?encEmpNo=k7Qp2Lm9", url);
        assertTrue(page(url).contains("Fit, next check due in March"));
    }

    @Test
    public void uncaughtExceptionIsWrittenToTheLogFileAndPassedOn() throws Exception {
        // Android's own default handler, which ends the process, is in place before the app starts.
        List<Throwable> passedOn = new ArrayList<>();
        // Set before onCreate so the app's handler passes crashes on to this list instead of to
        // Android's handler, which would end the process.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> passedOn.add(e));
        app().onCreate();

        Thread worker = new Thread(() -> {
            throw new IllegalStateException("sync crashed");
        });
        worker.start();
        // join returns only after the worker has died, and its uncaught exception is handled on
        // that thread before it dies, so the log is written before it is read.
        worker.join();

        String log = new String(Files.readAllBytes(new File(app().getFilesDir(), "fitness_log.txt").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(log.contains("tag=Error"));
        assertTrue(log.contains("Brand: "));
        assertTrue(log.contains("Error Message : sync crashed"));
        assertTrue(log.contains("java.lang.IllegalStateException: sync crashed"));
        assertEquals("sync crashed", passedOn.get(0).getMessage());
    }
}
