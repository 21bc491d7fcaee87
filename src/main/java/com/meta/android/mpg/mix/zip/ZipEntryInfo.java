/*
 * Holds one entry's name and its byte range in the zip. end stays mutable because ZipParser sets
 * it after sorting the entries by start.
 */
package com.meta.android.mpg.mix.zip;

/** A zip entry and its bytes [start, end) in the zip: local header, data and descriptor. */
public class ZipEntryInfo {
    public final String name;
    public final long start;
    public long end;

    public ZipEntryInfo(String name, long start, long end) {
        this.name = name;
        this.start = start;
        this.end = end;
    }
}
