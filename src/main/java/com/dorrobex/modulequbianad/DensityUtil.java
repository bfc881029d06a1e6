/*
 * Scales lengths by the density of the given context's display metrics, one direction per method.
 */
package com.dorrobex.modulequbianad;

import android.content.Context;

/**
 * Converts between dp and px with the display density.
 */
public class DensityUtil {
    /** Whole px, rounded to the nearest. */
    public static int dp2px(Context context, float dp) {
        // The cast truncates, so adding 0.5 rounds: 7 dp at density 1.5 is 10.5, which becomes 11.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** dp with its fraction; callers that need a whole number cast it. */
    public static float px2dp(Context context, float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }
}
