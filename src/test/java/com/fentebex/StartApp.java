/*
 * Runs the app in Robolectric with native graphics, starting from LaunchActivity and following
 * each activity start it sees. Each round runs the looper for one second, then looks for a started
 * intent, first on the application and then on the current activity. A found intent saves the
 * current screen and builds the next activity from that intent. Eight rounds in a row with nothing
 * found end the run, which then saves the last screen; the server is stopped in every case.
 */
package com.fentebex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.fentebex.activity.launch.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README), not a test: starts the stand-in backend on a free loopback port
 * and runs the app from its launcher activity, doing the host's part and no more: it creates each
 * activity that the app starts, lets timers and replies run, and writes a PNG of each screen to
 * target/screens/. It stops when the app has started nothing new for a while (a first start waits
 * on the guide pages for the user's tap).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The data system property can choose another data file; without it the default file is
        // used.
        StandInServer server = StandInServer.start(0, System.getProperty("data", "stubs/server/data.json"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        File screens = new File("target/screens");
        // mkdirs creates target/screens and any missing parents, and leaves an existing folder as
        // it is.
        screens.mkdirs();
        try {
            Activity current = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            int shot = 0;
            int quiet = 0;
            // quiet counts one-second rounds in a row in which nothing was started. Any start
            // resets it, so the run goes on for at least eight rounds after the last start.
            while (quiet < 8) {
                run(1000);
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (started == null) {
                    // A start can be recorded on the activity rather than on the application, so
                    // both places are checked.
                    started = shadowOf(current).getNextStartedActivity();
                }
                // An intent with no component, such as one that names only an action, is not
                // followed and counts as a quiet round.
                if (started != null && started.getComponent() != null) {
                    // The screen is saved before switching, so the file shows the activity that
                    // made the start, for example 01-LaunchActivity.png.
                    save(current, new File(screens, String.format("%02d-%s.png", ++shot, current.getClass().getSimpleName())));
                    // The class is loaded by name and checked to be an Activity before Robolectric
                    // builds it with the intent.
                    Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
                    current = Robolectric.buildActivity(type, started).setup().get();
                    quiet = 0;
                } else {
                    quiet++;
                }
            }
            // The last screen, which had no start after it, gets the next number.
            save(current, new File(screens, String.format("%02d-%s.png", ++shot, current.getClass().getSimpleName())));
            System.out.println("screens written to " + screens.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void run(long millis) throws InterruptedException {
        // Runs millis in 100 ms looper steps, sleeping 50 ms of real time after each; run(1000) is
        // 10 steps and about half a second of real time.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A first draw starts the images' cross-fades; the second, half a second later, shows them.
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        run(500);
        // Math.max(1, ...) keeps each side at least 1, because a bitmap with a width or height of
        // 0 can't be created, as happens when the window isn't laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
