/*
 * Makes an activity's window full screen by setting FLAG_FULLSCREEN; the mask limits the change to
 * that flag, leaving the other window flags as they are.
 */
package com.fentebex.util.screen;

import android.app.Activity;
import android.view.WindowManager;

/**
 * 窗口设置
 */
public class WindowUtil {

    /**
     * Hides the status bar, so the activity's content takes the whole screen.
     */
    public static void setFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
