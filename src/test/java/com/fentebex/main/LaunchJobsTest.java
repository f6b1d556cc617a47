/*
 * Drives LaunchActivity through its start paths: a first start showing the guide pager, a later
 * start whose advert countdown or skip button hands over to MainActivity, and advert taps that
 * open a detail page by type. Later-start tests must call notFirstStart before start, because the
 * launch screen reads the saved flag when it opens. Each path checks that the launch screen
 * finishes and that MainActivity is the screen started next.
 */
package com.fentebex.main;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentebex.AppTest;
import com.fentebex.R;
import com.fentebex.activity.issue.IssueDetailActivity;
import com.fentebex.activity.launch.LaunchActivity;
import com.fentebex.activity.main.MainActivity;
import com.fentebex.activity.video.InformationDetailActivity;
import com.fentebex.activity.webview.WebViewActivity;
import com.fentebex.util.store.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launch: the guide pages on a first start, the adverts with their countdown on later ones.
 */
public class LaunchJobsTest extends AppTest {

    @Test
    public void firstStartShowsThreeGuidePagesAndTheLastOpensMain() {
        // Robolectric gives each test fresh shared preferences, so with no flag saved this counts
        // as a first start.
        LaunchActivity launch = start(LaunchActivity.class, null);
        ViewGroup guide = launch.findViewById(R.id.vp_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        assertEquals(View.GONE, launch.findViewById(R.id.ll_ad).getVisibility());
        assertEquals(3, guide.getChildCount());
        View last = null;
        // Only one page may carry a click listener: a second one trips the assertNull, because
        // last is already set by then.
        for (int i = 0; i < guide.getChildCount(); i++) {
            if (guide.getChildAt(i).hasOnClickListeners()) {
                assertNull("only the last page opens the app", last);
                last = guide.getChildAt(i);
            }
        }
        // If no page had a listener, last is still null and this throws NullPointerException,
        // which fails the test.
        last.performClick();
        assertTrue(launch.isFinishing());
        next(MainActivity.class);
    }

    /** The countdown's end opens the app; so does skip, and the countdown then opens nothing more. */
    @Test
    public void laterStartCountsDownAndOpensMainOnce() {
        notFirstStart();
        final LaunchActivity waiting = start(LaunchActivity.class, null);
        final TextView skip = waiting.findViewById(R.id.tv_skip);
        // The skip label must be visible with a count from 1 to 3 seconds, for example one ending
        // in "2s"; a count of 0 or 4 would not match the pattern.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return skip.isShown() && skip.getText().toString().matches("跳过[1-3]s");
            }
        });
        // With no tap, the countdown alone must finish the launch screen.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return waiting.isFinishing();
            }
        });
        next(MainActivity.class);

        final LaunchActivity skipping = start(LaunchActivity.class, null);
        final TextView skip2 = skipping.findViewById(R.id.tv_skip);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return skip2.isShown();
            }
        });
        // Skip finishes the screen at once, before the countdown has ended.
        skip2.performClick();
        assertTrue(skipping.isFinishing());
        next(MainActivity.class);
        // The countdown keeps running after skip, so the test waits until it reads 0s and settles,
        // giving any late handler the chance to fire.
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return skip2.getText().toString().equals("跳过0s");
            }
        });
        settle(300);
        Intent later;
        // Drains every start still queued; a second MainActivity among them would mean the
        // countdown opened the app again after skip.
        while ((later = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertTrue(later.getComponent() == null || !MainActivity.class.getName().equals(later.getComponent().getClassName()));
        }
    }

    /** Each advert opens the main screen and, by its ytype, a web page, an information or an issue. */
    @Test
    public void advertTapOpensItsPageByType() {
        notFirstStart();
        Map<String, String> opened = new HashMap<>();
        // Each pass starts a fresh launch screen and taps advert i, so across the three passes
        // each advert is tapped once.
        for (int i = 0; i < 3; i++) {
            final LaunchActivity launch = start(LaunchActivity.class, null);
            final ViewGroup ads = launch.findViewById(R.id.cv_ad);
            waitUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return ads.getChildCount() == 3;
                }
            });
            ads.getChildAt(i).performClick();
            assertTrue(launch.isFinishing());
            Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The map is keyed by the target class and holds the url extra for a web page,
            // otherwise the id extra; a repeated class would overwrite, so the three asserts below
            // also prove that each type was opened.
            opened.put(page.getComponent().getClassName(), page.getStringExtra(page.hasExtra("url") ? "url" : "id"));
            next(MainActivity.class);
        }
        assertEquals("1", opened.get(InformationDetailActivity.class.getName()));
        assertEquals("2", opened.get(IssueDetailActivity.class.getName()));
        assertEquals("http://app.market.example/Share/Share_Info?id=12", opened.get(WebViewActivity.class.getName()));
    }

    /**
     * Stores the value LaunchActivity treats as not-first-launch under the key it reads.
     */
    private static void notFirstStart() {
        SharedPreferencesUtils.saveValue(RuntimeEnvironment.getApplication(), "launchFlag1", LaunchActivity.NOT_FIRST_LAUNCH);
    }
}
