/*
 * Formats integer cent amounts as yuan text with at most two decimals; for example, 5 gives
 * "0.05".
 */
package com.meta.android.mpg.mix.util;

import java.text.DecimalFormat;

public final class PriceUtils {
    private PriceUtils() {
    }

    /** A price in cents as yuan without trailing zeros: 1000 is "10", 1050 is "10.5". */
    public static String format(int cents) {
        return new DecimalFormat("0.##").format(cents / 100.0);
    }
}
