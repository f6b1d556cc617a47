/*
 * Base class for Robolectric tests that drive the app against a StandInServer started fresh for
 * each test. The before-method starts the server and points the JVM's HTTP proxy at it, and the
 * after-method stops it. The helpers start activities, follow the intent an activity sent, and log
 * in through the UI. They also advance the main looper in steps while giving background work real
 * time, either until a condition holds or for a fixed time.
 */
package com.fentebex;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fentebex.activity.jumplogin.JumpLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: each test gets a fresh stand-in backend (stubs/server) on a free loopback
 * port, loaded from stubs/server/data.json, and the app reaches it through the JVM's proxy
 * settings, as the start command does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Set in startServer and stopped in stopServer, so subclasses can use it during a test.
     */
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 leaves the choice of a free port to the system, and port() reads it back.
        server = StandInServer.start(0, "stubs/server/data.json");
        // These two properties route plain http requests that use the JVM's proxy settings to the
        // local server; https requests are not covered by them.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper (and its delayed tasks, 100 ms a step) until the condition holds, for up to 10 s. */
    protected void waitUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                // Advances the main looper's clock by 100 ms and runs the tasks due by then.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Boolean.TRUE.equals treats a null answer as not met yet.
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                // The real-time sleep gives background threads, such as those waiting on network
                // replies, time to post their results to the looper.
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition, or an interrupt during the sleep, fails the test at
            // once.
            throw new AssertionError(e);
        }
        // Reached only after 10 s of wall-clock time, not looper time.
        fail("condition not met in time");
    }

    /** Lets replies and timers run for the given time. */
    protected void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early without failing the test.
                return;
            }
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // its views exist when this returns.
        return controller.setup().get();
    }

    /** Builds the activity that the given one started last, checking its class. */
    protected <T extends Activity> T next(Class<T> type) {
        // Takes the intent off the record of started activities, so a later call won't return it
        // again.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        // Compares class names, because the intent names its component rather than holding a
        // class.
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent.getComponent().getClassName() + ", not " + type.getName());
        }
        // The activity is built with the same intent, so it gets the extras it was started with.
        return start(type, intent);
    }

    /** Logs in through the login screen as a user would; returns the login screen, finished. */
    protected JumpLoginActivity logIn(String phone, String password) {
        // The login screen is built fresh, without an intent.
        final JumpLoginActivity login = start(JumpLoginActivity.class, null);
        ((EditText) login.findViewById(R.id.et_account)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // The click sends the login; the wait below fails the test if the screen hasn't finished
        // within 10 s.
        login.findViewById(R.id.tv_login).performClick();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        return login;
    }

    protected String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first view under root that shows exactly this text. */
    protected static View findText(View root, String text) {
        // contentEquals compares only the characters, so styled text with the same characters
        // still matches.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        // Searches depth first in child order, so when two views match, the one earlier in the
        // tree is returned.
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
