/*
 * Holds a start and end position in volatile fields so updates are seen across threads. toString
 * adds the length, for example start 100, end 250 gives "seg [100-250:150]".
 */
package com.meta.android.mpg.mix.fD;

public class Segment {
    public volatile long end;
    public volatile long start;

    public Segment(long start, long end) {
        this.start = start;
        this.end = end;
    }

    public String toString() {
        return "seg [" + this.start + "-" + this.end + ":" + (this.end - this.start) + "]";
    }
}
