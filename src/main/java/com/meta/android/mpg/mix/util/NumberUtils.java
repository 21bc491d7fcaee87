package com.meta.android.mpg.mix.util;

import java.text.DecimalFormat;

public final class NumberUtils {
    private NumberUtils() {
    }

    /** The number in a DecimalFormat pattern, e.g. 8.50 with "#.#" is "8.5". */
    public static String format(double number, String pattern) {
        return new DecimalFormat(pattern).format(number);
    }
}
