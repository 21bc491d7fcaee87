/*
 * Wraps memory-mapped file I/O: opening files, mapping regions (read-write by default), copying
 * between channels, resizing files and releasing mappings. One static lock covers mapping,
 * transfers and the flush step of unmap, so these run one at a time across threads. At class load,
 * reflection looks up the platform's FileChannelImpl class and its static unmap method, and unmap
 * calls that method when it exists. Otherwise the mapping is left for the garbage collector.
 * Errors raised while unmapping are passed to ErrorReporter and not thrown.
 */
package com.meta.android.mpg.mix.fD;

import com.meta.android.mpg.mix.util.ErrorReporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class MappedFileUtil {
    /**
     * The order of declaration matters, because findUnmapMethod reads this field during static
     * init and would see null if it came later.
     */
    private static final Class<?> fileChannelImplClass = findFileChannelImplClass();
    private static final Method unmapMethod = findUnmapMethod();
    private static final Object lock = new Object();

    public static RandomAccessFile openRandomAccessFile(File file, String mode) throws FileNotFoundException {
        return new RandomAccessFile(file, mode);
    }

    private static Class<?> findFileChannelImplClass() {
        try {
            return Class.forName("sun.nio.ch.FileChannelImpl");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    public static MappedByteBuffer map(RandomAccessFile raf, long position, long size) throws IOException {
        return map(raf, FileChannel.MapMode.READ_WRITE, position, size);
    }

    public static MappedByteBuffer map(RandomAccessFile raf, FileChannel.MapMode mode, long position, long size) throws IOException {
        MappedByteBuffer map;
        // Shares the lock with unmap, so a region isn't mapped while another buffer is being
        // flushed.
        synchronized (lock) {
            map = raf.getChannel().map(mode, position, size);
        }
        return map;
    }

    public static void unmap(MappedByteBuffer buffer) {
        synchronized (lock) {
            // force writes pending changes to the file. clear only resets position and limit, and
            // the mapping stays in place until the unmap call below.
            if (buffer != null) {
                try {
                    ((Buffer) buffer.force()).clear();
                } catch (Throwable e) {
                    ErrorReporter.error(e, "<h4xd6d>");
                }
            }
        }
        // Release the mapping through the hidden static FileChannelImpl.unmap, if available
        try {
            if (unmapMethod != null) {
                // For a static method the receiver argument is ignored, so passing the class
                // object works.
                unmapMethod.invoke(fileChannelImplClass, buffer);
            }
        } catch (Throwable e2) {
            ErrorReporter.error(e2, "<h4xd6d>");
        }
    }

    public static void transferTo(FileChannel inChannel, long position, FileChannel outChannel, long outPosition, long count) throws IOException {
        synchronized (lock) {
            // position(outPosition) moves the write position and returns the same channel, so up
            // to count bytes from position land at outPosition.
            inChannel.transferTo(position, count, outChannel.position(outPosition));
        }
    }

    /**
     * The "rw" mode creates a missing file, and setLength cuts it short or extends it. The result
     * is true on every normal return, and failures come out as IOException.
     */
    public static boolean setFileLength(File file, long length) throws IOException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(length);
        }
        return true;
    }

    private static Method findUnmapMethod() {
        try {
            Class<?> cls = fileChannelImplClass;
            if (cls != null) {
                Method unmapMethod = cls.getDeclaredMethod("unmap", MappedByteBuffer.class);
                unmapMethod.setAccessible(true);
                return unmapMethod;
            }
            return null;
        } catch (NoSuchMethodException | RuntimeException e) {
            // A runtime that hides the method (Java 9+ modules) leaves the release to the collector.
            return null;
        }
    }
}
