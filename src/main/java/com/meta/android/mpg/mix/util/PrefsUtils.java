/*
 * Stores and reads strings in one private SharedPreferences file, opened again from the given
 * context on each call.
 */
package com.meta.android.mpg.mix.util;

import android.content.Context;

/**
 * The SDK's SharedPreferences file.
 */
public final class PrefsUtils {
    private static final String NAME = "mpg_sdk_prefs";

    private PrefsUtils() {
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates memory at once and writes to disk in the background, so a following
        // getString already sees the value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String def) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, def);
    }
}
