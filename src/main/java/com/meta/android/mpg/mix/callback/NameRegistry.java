/*
 * Receives, as one set, the names of the entries that passed the EntryFilter.
 */
package com.meta.android.mpg.mix.callback;

import java.util.Set;

/** Hears the names of the zip entries the EntryFilter accepted. */
public interface NameRegistry {
    void register(Set<String> names);
}
