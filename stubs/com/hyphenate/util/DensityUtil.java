package com.hyphenate.util;

import android.content.Context;

/**
 * Stand-in for the hosted chat service's SDK: dp to pixel conversion for the UI kit's views,
 * which are built in code.
 */
public class DensityUtil {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
