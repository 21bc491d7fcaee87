/*
 * Closes a Closeable that may be null and swallows any Exception the close throws.
 */
package com.meta.android.mpg.mix.io;

import java.io.Closeable;

public final class StreamUtil {
    private StreamUtil() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
