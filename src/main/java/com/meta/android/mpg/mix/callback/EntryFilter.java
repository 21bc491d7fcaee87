/*
 * Predicate that chooses, by entry name, which zip entries are kept.
 */
package com.meta.android.mpg.mix.callback;

/** Which zip entries the caller takes: their names are registered before the download. */
public interface EntryFilter {
    boolean accept(String name);
}
