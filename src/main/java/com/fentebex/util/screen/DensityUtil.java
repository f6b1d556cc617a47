/*
 * Converts dp to px by screen density, rounded: 3 dp at density 1.5 gives 5.
 */
package com.fentebex.util.screen;

import android.content.Context;

/**
 * dp 与 px 的转换
 */
public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
