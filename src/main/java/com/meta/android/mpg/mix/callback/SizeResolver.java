/*
 * Maps an entry name to its expected size, and that size also decides whether the entry is
 * written.
 */
package com.meta.android.mpg.mix.callback;

/** The size the caller expects of a zip entry; entries of 0 or less are not handed to the ChunkWriter. */
public interface SizeResolver {
    long resolve(String name);
}
