/*
 * Reads the activity's or context's resources for the screen width, orientation and smallest
 * width, and converts dp to pixels.
 */
package com.meta.android.mpg.mix.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Screen size and dp conversions.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive results to the nearest pixel; for example
        // 10dp at density 2.75 gives 27.5 + 0.5, which is 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * dpToPx and resolveValue give exactly the same result as dip2px.
     */
    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    /** A dimension given in dp, in pixels. */
    public static int resolveValue(Context context, int dp) {
        return dip2px(context, dp);
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** A tablet: the screen's smaller side is at least 600dp. */
    public static boolean isPad(Activity activity) {
        // Uses the current configuration, so the answer does not change with rotation.
        return activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
