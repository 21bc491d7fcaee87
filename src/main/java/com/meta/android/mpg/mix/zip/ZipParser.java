/*
 * Finds a zip's end-of-central-directory record near the end of the data, reads the central
 * directory it points to, and turns each file header into a ZipEntryInfo with a byte range.
 * readEntries(raf, size) chains findCentralDirEnd and readEntries(raf, Segment), while isEncoded
 * only checks the tail marker. All reads go through read(), which loads a whole range into a
 * little-endian buffer, the zip byte order. Failures are reported and give null.
 */
package com.meta.android.mpg.mix.zip;

import com.meta.android.mpg.mix.fD.Charsets;
import com.meta.android.mpg.mix.fD.Segment;
import com.meta.android.mpg.mix.util.ErrorReporter;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads a zip's central directory. An encoded zip ends with its key and ENCODED_MAGIC; every byte
 * before the key is XORed with key[offset % key length].
 */
public final class ZipParser {
    public static final byte[] ENCODED_MAGIC = "#MPG-XOR-ZIP#".getBytes(Charsets.UTF_8);
    private static final int END_SIGNATURE = 0x06054b50;
    private static final int CENTRAL_SIGNATURE = 0x02014b50;
    /**
     * Fixed lengths in bytes of the end record and of a central file header, as the zip format
     * lays them out.
     */
    private static final int END_SIZE = 22;
    private static final int CENTRAL_SIZE = 46;

    private ZipParser() {
    }

    /** Whether the first size bytes of the file end with ENCODED_MAGIC. */
    public static boolean isEncoded(RandomAccessFile raf, long size) throws IOException {
        if (size < ENCODED_MAGIC.length) {
            return false;
        }
        byte[] tail = new byte[ENCODED_MAGIC.length];
        raf.seek(size - tail.length);
        raf.readFully(tail);
        return Arrays.equals(tail, ENCODED_MAGIC);
    }

    /**
     * Looks for the end-of-central-directory record in [off, off + len), last first, and returns
     * the central directory it points at; null when there is none.
     */
    public static Segment findCentralDirEnd(RandomAccessFile raf, long off, long len) {
        try {
            long from = Math.max(off, 0);
            // Reading starts at 0 when off is negative, so a file smaller than the window is read
            // whole.
            ByteBuffer buffer = read(raf, from, (int) (off + len - from));
            // Starting at capacity - 22 keeps the whole record inside the buffer, and a buffer
            // under 22 bytes finds nothing. The scan runs backwards, so the match nearest the end
            // is tried first.
            for (int i = buffer.capacity() - END_SIZE; i >= 0; i--) {
                if (buffer.getInt(i) == END_SIGNATURE) {
                    // Offsets 12 and 16 of the record hold the directory's size and start; the
                    // masks read them as unsigned 32-bit values.
                    long size = buffer.getInt(i + 12) & 0xffffffffL;
                    long start = buffer.getInt(i + 16) & 0xffffffffL;
                    // A match counts only if its directory ends at or before the record. Example:
                    // a record at offset 9000 with size 500 and start 8500 passes, since 9000 <=
                    // 9000; otherwise the scan goes on backwards.
                    if (start + size <= from + i) {
                        return new Segment(start, start + size);
                    }
                }
            }
        } catch (IOException e) {
            ErrorReporter.error(e, "<h4xd6d>");
        }
        return null;
    }

    /** The entries of a zip whose data is the first size bytes of the file; null when unreadable. */
    public static List<ZipEntryInfo> readEntries(RandomAccessFile raf, long size) {
        // Only the last 4096 bytes of the data are searched for the end record.
        Segment centralDir = findCentralDirEnd(raf, size - 4096L, 4096L);
        return centralDir == null ? null : readEntries(raf, centralDir);
    }

    /**
     * The entries listed in the central directory, by offset. Each ends where the next begins, the
     * last where the central directory does.
     */
    public static List<ZipEntryInfo> readEntries(RandomAccessFile raf, Segment centralDir) {
        try {
            ByteBuffer buffer = read(raf, centralDir.start, (int) (centralDir.end - centralDir.start));
            List<ZipEntryInfo> entries = new ArrayList<>();
            int p = 0;
            // Stops at the first header that lacks the signature or would not fit in the buffer,
            // so trailing bytes end the list instead of failing.
            while (p + CENTRAL_SIZE <= buffer.capacity() && buffer.getInt(p) == CENTRAL_SIGNATURE) {
                // Header offsets 28, 30 and 32 hold the name, extra and comment lengths; offset 42
                // holds the local header's offset.
                int nameLength = buffer.getShort(p + 28) & 0xffff;
                int skip = (buffer.getShort(p + 30) & 0xffff) + (buffer.getShort(p + 32) & 0xffff);
                String name = new String(buffer.array(), p + CENTRAL_SIZE, nameLength, Charsets.UTF_8);
                // end starts as the directory's start, which is right for the last entry by
                // offset; the loop below overwrites it for the others.
                entries.add(new ZipEntryInfo(name, buffer.getInt(p + 42) & 0xffffffffL, centralDir.start));
                p += CENTRAL_SIZE + nameLength + skip;
            }
            // Central order need not match file order, and sorting by start is what lets each end
            // be the next start. Example: entries at 0, 300 and 120 become 0 to 120, 120 to 300,
            // and 300 to the directory start.
            entries.sort((a, b) -> Long.compare(a.start, b.start));
            for (int i = 0; i + 1 < entries.size(); i++) {
                entries.get(i).end = entries.get(i + 1).start;
            }
            return entries;
        } catch (IOException | RuntimeException e) {
            ErrorReporter.error(e, "<h4xd6d>");
            return null;
        }
    }

    private static ByteBuffer read(RandomAccessFile raf, long off, int len) throws IOException {
        byte[] bytes = new byte[len];
        raf.seek(off);
        raf.readFully(bytes);
        // The buffer wraps the array, so array() in readEntries sees the same bytes.
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
