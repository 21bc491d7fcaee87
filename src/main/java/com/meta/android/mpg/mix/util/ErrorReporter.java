/*
 * Sends all logs under one tag with printf-style messages. install chains a logging handler in
 * front of the previous default uncaught-exception handler, and does so only once.
 */
package com.meta.android.mpg.mix.util;

import android.util.Log;

import java.util.Locale;

/**
 * Writes the SDK's diagnostics to android.util.Log and logs uncaught exceptions before handing
 * them on to the handler that was there before.
 */
public final class ErrorReporter {
    private static final String TAG = "MpgSdk";
    private static boolean installed;

    private ErrorReporter() {
    }

    public static synchronized void install() {
        // Guarded by the flag under synchronization, so a second call cannot wrap the handler a
        // second time and log every crash twice.
        if (installed) {
            return;
        }
        installed = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            Log.e(TAG, "uncaught exception in " + thread.getName(), e);
            if (previous != null) {
                // Passing the exception on keeps the earlier behavior, such as the platform's
                // crash handling; with no previous handler the exception is only logged.
                previous.uncaughtException(thread, e);
            }
        });
    }

    public static void debug(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public static void info(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public static void warn(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    public static void error(Throwable e, String tag) {
        Log.e(TAG, tag, e);
    }

    private static String format(String format, Object... args) {
        // Without arguments the text is logged as it is, so a stray "%" cannot throw; Locale.US
        // keeps number formatting the same on every device.
        return args == null || args.length == 0 ? format : String.format(Locale.US, format, args);
    }
}
