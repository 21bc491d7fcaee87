/*
 * Writes log lines to Android's log under the fixed tag MpgSdk. The exception is log(tag, msg),
 * which takes its own tag. Each method writes at one level: info, debug, error or warn.
 */
package com.meta.android.mpg.mix.util;

import android.util.Log;

/**
 * The SDK's log lines, written to android.util.Log.
 */
public final class Logger {
    private static final String TAG = "MpgSdk";

    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Joins the parts with no separator, so d("size ", 3) logs "size 3". A null part prints as
     * "null".
     */
    public static void d(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        Log.d(TAG, sb.toString());
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }
}
