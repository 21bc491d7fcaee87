/*
 * Each getter catches RuntimeException, including the NullPointerException a null bundle would
 * cause, and returns the default.
 */
package com.meta.android.mpg.mix.util;

import android.os.Bundle;

/**
 * Reads a Bundle that another app filled: a value that cannot be unparcelled gives the default.
 */
public final class BundleUtils {
    private BundleUtils() {
    }

    public static int getInt(Bundle bundle, String key, int def) {
        try {
            // A missing key or a value of another type also gives def, through Bundle's own rules.
            return bundle.getInt(key, def);
        } catch (RuntimeException e) {
            return def;
        }
    }

    public static String getString(Bundle bundle, String key) {
        try {
            return bundle.getString(key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static byte[] getByteArray(Bundle bundle, String key) {
        try {
            return bundle.getByteArray(key);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
