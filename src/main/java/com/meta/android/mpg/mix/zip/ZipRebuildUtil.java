/*
 * Copies chosen entries of a zip into a new zip. ZipParser gives the entries and their offsets.
 * For each wanted entry, a ZipInputStream is started at its local header on the file's channel.
 * Only the data part reported by LocalInfoBase.dataLength is parsed, so saved download state at
 * the file's end is ignored.
 */
package com.meta.android.mpg.mix.zip;

import com.meta.android.mpg.mix.file.FileUtil;
import com.meta.android.mpg.mix.util.ErrorReporter;
import com.meta.download.zip.LocalInfoBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class ZipRebuildUtil {
    private ZipRebuildUtil() {
    }

    /**
     * Writes the named entries of zip (downloaded from source, possibly still being downloaded:
     * only those entries need to be there) into a new zip at out. False when it cannot.
     */
    public static boolean rebuild(File zip, String source, Set<String> names, File out) {
        if (!FileUtil.prepareWrite(out)) {
            return false;
        }
        try (RandomAccessFile raf = new RandomAccessFile(zip, "r");
             ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(out))) {
            List<ZipEntryInfo> entries = ZipParser.readEntries(raf, LocalInfoBase.dataLength(raf));
            if (entries == null) {
                return false;
            }
            // Each entry is read decompressed and written again with the output stream's default
            // method, because the new ZipEntry carries only the name.
            byte[] buffer = new byte[16 * 1024];
            for (ZipEntryInfo entry : entries) {
                // Names in the set that the zip lacks are simply not written, and the result is
                // still true.
                if (!names.contains(entry.name)) {
                    continue;
                }
                // Read from the entry's local header on; the stream is left open, as closing it
                // would close the file.
                ZipInputStream in = new ZipInputStream(Channels.newInputStream(raf.getChannel().position(entry.start)));
                ZipEntry local = in.getNextEntry();
                // The local header must name the same entry, which catches an offset that does not
                // point at this entry's header.
                if (local == null || !local.getName().equals(entry.name)) {
                    throw new IOException("no entry " + entry.name + " at " + entry.start);
                }
                zipOut.putNextEntry(new ZipEntry(entry.name));
                // read returns -1 at the end of the current entry, so the loop copies just this
                // entry.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    zipOut.write(buffer, 0, n);
                }
                zipOut.closeEntry();
            }
            return true;
        } catch (IOException e) {
            ErrorReporter.warn("<h4xd6d> rebuild %s from %s (%s) failed: %s", out, zip, source, e);
            return false;
        }
    }
}
