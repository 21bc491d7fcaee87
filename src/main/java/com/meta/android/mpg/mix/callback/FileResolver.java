/*
 * Maps a zip entry's name to the output file it belongs to.
 */
package com.meta.android.mpg.mix.callback;

import java.io.File;

/** The file a zip entry is rebuilt into, or null; entries resolving to one file share it. */
public interface FileResolver {
    File resolve(String name);
}
