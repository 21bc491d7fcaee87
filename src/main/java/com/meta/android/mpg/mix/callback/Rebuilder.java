/*
 * Hook for a finished rebuilt file; it may fail, since it declares Exception.
 */
package com.meta.android.mpg.mix.callback;

import java.io.File;

/** Takes a file rebuilt from the zip entries that resolved to it, once it is written. */
public interface Rebuilder {
    void rebuild(File file) throws Exception;
}
