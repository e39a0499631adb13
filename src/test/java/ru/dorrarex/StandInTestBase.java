/*
 * Each test in a subclass runs under Robolectric with its own server: StandInServer starts before
 * the test, its URL goes into the dorrarex.server system property, and afterwards the property is
 * cleared and the server stopped. The static helpers wait on the main looper, store a login and
 * read view text.
 */
package ru.dorrarex;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ru.dorrarex.stub.StandInServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server on a free port for each test and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTestBase {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start(0);
        // The property is set before any activity is built, so the app reaches this test's server.
        System.setProperty("dorrarex.server", server.url());
    }

    @After
    public void stopServer() {
        System.clearProperty("dorrarex.server");
        server.stop();
    }

    /** Idles the main looper until the condition holds (Volley answers and AsyncTask results arrive there). */
    protected static void idleUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each round runs 25 ms of looper time, checks the condition, then sleeps 25 ms of
            // real time so the server and background threads can answer; after 15 seconds the test
            // fails.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(25));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Stores a logged-in user the way LoginFragment.saveUserDataInPrefs does. */
    protected static void storeLogin(String username, String password, int userId) {
        // commit writes synchronously, so the login is stored before the next activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("dom72_user_data", Context.MODE_PRIVATE).edit()
                .putString("user_data_username", username)
                .putString("user_data_password", password)
                .putInt("user_data_user_id", userId)
                .commit();
    }

    protected static String text(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }
}
