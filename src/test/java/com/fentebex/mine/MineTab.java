/*
 * Shared steps for the mine tab's job tests. mineTab logs a user in, marks the find tab's guide as
 * seen, builds MainActivity through its lifecycle and switches to the mine fragment. It keeps the
 * controller so that backToMine can later pause and resume that same activity. The other helpers
 * drive dialogs and popups found through Robolectric's shadows, read the texts of views, and look
 * up users in the server's store. mineTab must run before backToMine, because only mineTab sets
 * the main, mine and controller fields.
 */
package com.fentebex.mine;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentebex.AppTest;
import com.fentebex.R;
import com.fentebex.activity.main.MainActivity;
import com.fentebex.application.FenteBexApplication;
import com.fentebex.util.store.ACache;
import com.fentebex.util.update.UpdateUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the mine tab's job tests: opens the tab as a logged-in user, and works its pickers and popups.
 */
public abstract class MineTab extends AppTest {

    /**
     * Set only by mineTab, so calling backToMine before it throws a NullPointerException.
     */
    private ActivityController<MainActivity> mainController;
    protected MainActivity main;
    /** The mine tab's view. */
    protected View mine;

    /** Logs in and opens the mine tab, once the profile's reply (and the certification's) has come. */
    protected void mineTab(String phone, final boolean withCertification) {
        logIn(phone, "secret");
        // A user who has seen the find tab's guide, so that it doesn't cover the popups here.
        ACache.get(app()).put("guide" + UpdateUtil.getVersionCode(app()), "");
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        // The lookup below relies on this click having attached the fragment tagged mineFragment;
        // without it findFragmentByTag gives null and getView throws.
        main.findViewById(R.id.ll_mine).performClick();
        mine = main.getSupportFragmentManager().findFragmentByTag("mineFragment").getView();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A filled tv_tips marks the profile reply as shown. With withCertification the
                // wait also needs the application's verify data, so tests that read certification
                // fields start only after both replies.
                return text(mine, R.id.tv_tips).length() > 0 && (!withCertification || app().getVerify() != null);
            }
        });
        // MainActivity asks for its permissions at the start.
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
    }

    /** Comes back to the mine tab from the screen it opened, once the tab shows the text. */
    protected void backToMine(final int id, final String text) {
        // Pausing and resuming replays the lifecycle of returning from another screen; the wait
        // then polls until the view with the given id shows exactly that text.
        mainController.pause().resume();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(mine, id).equals(text);
            }
        });
    }

    protected static FenteBexApplication app() {
        return (FenteBexApplication) RuntimeEnvironment.getApplication();
    }

    protected static String text(View root, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView, and
        // NullPointerException if the root holds no view with that id.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Waits for a picker (a reply may open it), turns its first wheel to the label and confirms. */
    protected void pick(String label) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        NumberPicker wheel = find(picker, NumberPicker.class);
        // The label's position among the displayed values is used as the wheel value, so a label
        // third in the list sets value 2.
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(label));
        // The confirm button is found by its text 确定, anywhere in the dialog's view tree, rather
        // than by an id.
        findText(picker, "确定").performClick();
    }

    /** Confirms the alert that shows. */
    protected static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the positive button posted before the caller checks
        // its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The content of the popup window that shows. */
    protected static View popup() {
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Fails the test at once if the latest popup has already been dismissed, instead of
        // handing back a closed window's view.
        assertTrue(window.isShowing());
        return window.getContentView();
    }

    /** Fills a field that opens a text popup, and confirms it. */
    protected static void write(Activity form, int field, String content) {
        form.findViewById(field).performClick();
        View popup = popup();
        ((EditText) popup.findViewById(R.id.et_input)).setText(content);
        popup.findViewById(R.id.tv_confirm).performClick();
        // The field must show exactly what was typed, which proves the popup wrote its input back
        // into the form.
        assertEquals(content, text(form, field));
    }

    protected void toast(final String text) {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(latestToast());
            }
        });
    }

    /** A list of the stand-in's records. */
    @SuppressWarnings("unchecked")
    protected List<Map<String, Object>> records(String name) {
        return (List<Map<String, Object>>) server.store().get(name);
    }

    protected Map<String, Object> user(String phone) {
        // A linear scan on the mob field that returns the first match, or null when no user has
        // that phone.
        for (Map<String, Object> user : records("users")) {
            if (phone.equals(user.get("mob"))) {
                return user;
            }
        }
        return null;
    }

    protected static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search: the root itself is checked first, then each child's subtree in
        // order, so the first match in layout order wins. Returns null when nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
