/*
 * Callback that receives the byte range of a finished zip entry.
 */
package com.meta.android.mpg.mix.callback;

/** Takes a zip entry once all its bytes, [start, end) of the zip, are downloaded. */
public interface ChunkWriter {
    void write(String name, long start, long end) throws Exception;
}
