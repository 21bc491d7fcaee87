/*
 * Parses whole numbers with a zero fallback and formats doubles by a DecimalFormat pattern.
 */
package com.meta.android.mpg.mix.util;

import java.text.DecimalFormat;

public final class NumberUtils {
    private NumberUtils() {
    }

    /**
     * 0 when the text is empty or not a whole number.
     */
    public static long toLong(String s) {
        // Null text and values beyond the long range also throw NumberFormatException, so they
        // give 0 too.
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The number in a DecimalFormat pattern, e.g. 8.50 with "#.#" is "8.5". */
    public static String format(double number, String pattern) {
        // The format follows the default locale, so the decimal separator may not be a dot.
        return new DecimalFormat(pattern).format(number);
    }
}
