/*
 * Reads screen metrics and sizes views by a design width. getWinWidth feeds the set*ViewPx
 * methods. These scale both a width and a height by that screen width and write the result into
 * the view's LayoutParams. Params are created only when the view has none, and then of the type
 * that matches the chosen method's parent layout.
 */
package com.fentebex.util.screen;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 屏幕尺寸。Sizes passed to the set*ViewPx methods are in units of a 750-wide design, so
 * px = value * screen width / 750.
 */
public class ScreenSizeUtil {

    private static final int DESIGN_WIDTH = 750;

    public static int getWinWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getWinHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Height of the status bar in px, 0 when the system does not define it.
     */
    public static int getStatusHeight(Context context) {
        // getIdentifier returns 0 when the name is not found, which leads to the 0 result.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Same as DensityUtil.dip2px, for whole dp values.
     */
    public static int dip2px(Context context, int dpValue) {
        return DensityUtil.dip2px(context, dpValue);
    }

    /**
     * Sizes a view whose parent is a LinearLayout.
     */
    public static void setViewPx(Context context, View view, int width, int height) {
        // Use the method whose LayoutParams type matches the parent; the 0, 0 sizes are
        // overwritten in setSize.
        setSize(context, view, width, height, new LinearLayout.LayoutParams(0, 0));
    }

    /**
     * Sizes a view whose parent is a FrameLayout.
     */
    public static void setFrameViewPx(Context context, View view, int width, int height) {
        setSize(context, view, width, height, new FrameLayout.LayoutParams(0, 0));
    }

    /**
     * Sizes a view whose parent is a RelativeLayout.
     */
    public static void setRelativeViewPx(Context context, View view, int width, int height) {
        setSize(context, view, width, height, new RelativeLayout.LayoutParams(0, 0));
    }

    /**
     * The view's own LayoutParams keep their margins and rules; a view without any gets newParams.
     */
    private static void setSize(Context context, View view, int width, int height, ViewGroup.LayoutParams newParams) {
        ViewGroup.LayoutParams params = view.getLayoutParams() != null ? view.getLayoutParams() : newParams;
        // Both sides scale by the screen width, so the shape is kept: on a 1080 px wide screen
        // 750×375 gives 1080×540. Multiplying before dividing keeps precision, and integer
        // division rounds down.
        params.width = width * getWinWidth(context) / DESIGN_WIDTH;
        params.height = height * getWinWidth(context) / DESIGN_WIDTH;
        // setLayoutParams requests a new layout, so the new size takes effect.
        view.setLayoutParams(params);
    }
}
