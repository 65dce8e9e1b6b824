/*
 * Base class for the app tests. Before each test it starts a fresh AnalyticsBackend fed by an
 * empty temporary sales file and routes plain http traffic to it through the system proxy
 * settings. After each test it stops the backend and deletes the file. Subclasses write the sales
 * file and set up accounts with get. They drive screens with type and signIn, then block on
 * asynchronous results with waitFor and waitForStartedActivity.
 */
package com.rennolix.appstoreanalytics;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import backend.AnalyticsBackend;

/** Runs the app against the backend stand-in, reached as the JVM's http proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTestCase {
    /**
     * Requests to this host go through the proxy, so the backend sees absolute URLs with this
     * prefix. HomeJobsTest compares its recorded requests against that prefix.
     */
    protected static final String BACKEND = "http://www.analytics-backend.example/itunes_app/";
    protected AnalyticsBackend backend;
    protected Path salesFile;

    @Before
    public void startBackend() throws IOException {
        // Each test gets a new, empty file, so one test's sales rows never reach another.
        salesFile = Files.createTempFile("sales", ".tsv");
        backend = new AnalyticsBackend(salesFile);
        // These properties apply to the whole JVM and must be set before the app opens a
        // connection. Each test sets them again for the new backend's port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
    }

    @After
    public void stopBackend() throws IOException {
        backend.stop();
        Files.deleteIfExists(salesFile);
    }

    /** Runs the main looper, where Volley delivers, until done holds. */
    protected static void waitFor(BooleanSupplier done) {
        // Fails the test after ten seconds instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Idling runs the callbacks posted to the main looper, which is where network replies
            // from background threads are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives background network threads time to progress between
                // checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** A request to the backend stand-in made outside the app, to set up its state. */
    protected static String get(String pageAndQuery) throws IOException {
        // openStream throws IOException on an error status or a refused connection. The body is
        // decoded as UTF-8.
        try (InputStream in = new URL(BACKEND + pageAndQuery).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Peeking leaves the intent in place until it exists. getNextStartedActivity then removes it,
     * so a second call waits for the next started activity.
     */
    protected static Intent waitForStartedActivity(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Signs in through MainActivity, as a user does, and returns the screen it opens. */
    protected static Intent signIn(String email, String password) {
        // A new MainActivity on each call, so both fields start empty.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.emailTextField, email);
        type(main, R.id.passwordTextField, password);
        main.findViewById(R.id.signInButton).performClick();
        return waitForStartedActivity(main);
    }
}
