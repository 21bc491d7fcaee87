/*
 * Holds a shared UTF-8 Charset so callers skip repeated lookups.
 */
package com.meta.android.mpg.mix.fD;

import java.nio.charset.Charset;

public class Charsets {
    public static final Charset UTF_8 = Charset.forName("UTF-8");
}
