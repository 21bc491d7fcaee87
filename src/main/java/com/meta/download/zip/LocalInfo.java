/*
 * Holds a download's state and hands out segments to workers. split cuts the range into segments.
 * nextSegment marks one taken under the object's lock, and release frees it. Each segment's
 * AtomicLong counts written bytes without locking. prepare sizes the file and saves the state
 * after the data through LocalInfoBase.save, and load reads it back.
 */
package com.meta.download.zip;

import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.BytesException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.FileException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

/**
 * What a download keeps of itself: its URL, the file's size and the segments with how much of
 * each is written. Workers take segments one at a time.
 */
public class LocalInfo extends LocalInfoBase {
    /**
     * url and fileSize travel in the saved JSON together with segments.
     */
    String url;
    long fileSize;
    final List<Segment> segments = new ArrayList<>();
    /**
     * Transient, so Gson neither saves nor restores it; a reloaded state starts with no segment
     * taken.
     */
    private final transient Set<Segment> taken = new HashSet<>();

    /** A part [start, end) of the file and how many of its bytes are written. */
    public static class Segment extends com.meta.android.mpg.mix.fD.Segment {
        /**
         * Atomic so it can be updated and read from different threads without the object's lock;
         * isComplete takes no lock and relies on this.
         */
        final AtomicLong downloaded = new AtomicLong();

        Segment(long start, long end) {
            super(start, end);
        }

        boolean isDone() {
            // A zero-length segment counts as done at once.
            return downloaded.get() >= end - start;
        }
    }

    static LocalInfo create(String url, long fileSize, long segmentSize) {
        return new LocalInfo().split(url, fileSize, fileSize, segmentSize);
    }

    /** Cuts [0, end) into segments of segmentSize (one segment when it is not positive). */
    LocalInfo split(String url, long end, long fileSize, long segmentSize) {
        this.url = url;
        this.fileSize = fileSize;
        // Example: end 10 and segmentSize 4 give [0,4), [4,8) and [8,10). segmentSize 0 gives
        // [0,10). end 0 gives no segments, and isComplete is then true.
        long step = segmentSize > 0 ? segmentSize : Math.max(end, 1);
        for (long start = 0; start < end; start += step) {
            // Appends to segments without clearing them first.
            segments.add(new Segment(start, Math.min(start + step, end)));
        }
        return this;
    }

    static LocalInfo load(File tempFile, RandomAccessFile downloadFile) {
        return read(downloadFile, LocalInfo.class);
    }

    /**
     * Saves this state after the file's fileSize bytes of data. allocate sets a fresh file to that
     * length; otherwise the data must be there already.
     */
    LocalInfo prepare(RandomAccessFile downloadFile, long fileSize, boolean allocate) throws BytesException, FileException {
        try {
            if (allocate) {
                // setLength also cuts off any state saved earlier, and save then writes the new
                // one.
                downloadFile.setLength(fileSize);
            } else if (downloadFile.length() < fileSize) {
                throw new BytesException("file holds " + downloadFile.length() + " of " + fileSize + " bytes", 1L);
            }
            save(downloadFile, fileSize);
            return this;
        } catch (IOException e) {
            // IOExceptions become FileException with source 1.
            throw new FileException(e, 1L);
        }
    }

    /** The first segment that is neither done nor taken, now taken; null when none is left. */
    synchronized Segment nextSegment() {
        for (Segment segment : segments) {
            // taken.add is false for a segment already taken, so two callers never get the same
            // segment from here.
            if (!segment.isDone() && taken.add(segment)) {
                return segment;
            }
        }
        return null;
    }

    /**
     * Marks a given segment taken without the search. release makes it available to nextSegment
     * again unless it is done.
     */
    synchronized void acquire(Segment segment) {
        taken.add(segment);
    }

    synchronized void release(Segment segment) {
        taken.remove(segment);
    }

    boolean isComplete() {
        for (Segment segment : segments) {
            if (!segment.isDone()) {
                return false;
            }
        }
        return true;
    }
}
