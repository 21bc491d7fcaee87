/*
 * Saves and finds a download's state inside its own file, after the data bytes. The layout is:
 * data, JSON, the JSON length as an int, then an 8-byte marker. dataLength checks the trailer to
 * find where the data ends, read parses the JSON between, and save rewrites the trailer. Example:
 * 1000 data bytes and 50 JSON bytes make a 1062-byte file.
 */
package com.meta.download.zip;

import com.meta.android.mpg.mix.fD.Charsets;
import com.meta.android.mpg.mix.util.JsonUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Saved state of a download, kept in the temp file right after the data: the state as JSON, its
 * length and a marker. A restarted task reads it back; cutting the file to the data's length
 * removes it.
 */
public class LocalInfoBase {
    private static final long MARKER = 0x4d50472d494e464fL;
    /**
     * Four bytes of length plus eight bytes of marker.
     */
    private static final int TRAILER = 12;

    /** Writes this state after the first dataLength bytes and ends the file there. */
    synchronized void save(RandomAccessFile raf, long dataLength) throws IOException {
        // Gson serializes by the object's runtime class, so subclass fields such as LocalInfo's
        // are saved too.
        byte[] json = JsonUtils.toJson(this).getBytes(Charsets.UTF_8);
        // ByteBuffer is big-endian by default, which matches readInt and readLong in dataLength.
        ByteBuffer buffer = ByteBuffer.allocate(json.length + TRAILER).put(json).putInt(json.length).putLong(MARKER);
        buffer.flip();
        // Positional writes leave the file pointer alone, which file: copies use at the same time.
        while (buffer.hasRemaining()) {
            // write(buffer, position) advances the buffer, so each pass continues where the last
            // one stopped.
            raf.getChannel().write(buffer, dataLength + buffer.position());
        }
        // Cuts off the tail of any longer state saved before.
        raf.setLength(dataLength + json.length + TRAILER);
    }

    /** The state saved in the file, or null when it holds none. */
    static <T extends LocalInfoBase> T read(RandomAccessFile raf, Class<T> type) {
        try {
            long start = dataLength(raf);
            // start equals the file length when no valid trailer is found.
            if (start == raf.length()) {
                return null;
            }
            byte[] json = new byte[(int) (raf.length() - TRAILER - start)];
            raf.seek(start);
            raf.readFully(json);
            return JsonUtils.fromJson(new String(json, Charsets.UTF_8), type);
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** How many bytes of the file are data: all of them when it holds no saved state. */
    public static long dataLength(RandomAccessFile raf) throws IOException {
        long end = raf.length() - TRAILER;
        if (end < 0) {
            return raf.length();
        }
        raf.seek(end);
        int size = raf.readInt();
        // Example: for a 1062-byte file, end is 1050 and size is 50; the marker matches and 50 <=
        // 1050, so the data is 1000 bytes. A wrong marker or size means the file holds only data.
        // Unlike save, this moves the file pointer.
        return raf.readLong() == MARKER && size >= 0 && size <= end ? end - size : raf.length();
    }
}
