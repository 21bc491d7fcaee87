package com.meta.android.mpg.mix.util;

public final class NumberUtils {
    private NumberUtils() {
    }

    /**
     * 0 when the text is empty or not a whole number.
     */
    public static long toLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
