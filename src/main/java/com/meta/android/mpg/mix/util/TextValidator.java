/*
 * Rejects null text, blank text and "null" in any case. trim() drops leading and trailing spaces
 * and control characters, so " NULL " fails too.
 */
package com.meta.android.mpg.mix.util;

public final class TextValidator {
    private TextValidator() {
    }

    /**
     * A usable text has something besides white space and is not the literal "null".
     */
    public static boolean isValid(String s) {
        return s != null && !s.trim().isEmpty() && !"null".equalsIgnoreCase(s.trim());
    }
}
