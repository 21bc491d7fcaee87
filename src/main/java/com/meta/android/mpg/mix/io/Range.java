package com.meta.android.mpg.mix.io;

/** A byte range [start, end) of a file. */
public class Range {
    public final long start;
    public final long end;

    public Range(long start, long end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public String toString() {
        return "[" + start + "-" + end + ")";
    }
}
