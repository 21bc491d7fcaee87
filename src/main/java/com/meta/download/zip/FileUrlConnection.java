/*
 * Imitates an HTTP connection for a local file, so file: and http: sources can be handled alike.
 * getResponseCode and the length methods answer from the open source file. copyTo moves the bytes
 * with a channel transfer to the same offsets in the target. connect does nothing because the file
 * is already open.
 */
package com.meta.download.zip;

import com.meta.android.mpg.mix.fD.MappedFileUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

/**
 * A connection to a file: URL. It answers like an HTTP server would (206 for a "Range" request,
 * 200 for the whole file) and copies those bytes straight into the download file.
 */
class FileUrlConnection extends URLConnection {
    private final RandomAccessFile source;

    FileUrlConnection(URL url, RandomAccessFile source) {
        super(url);
        this.source = source;
    }

    @Override
    public void connect() {
    }

    int getResponseCode() throws IOException {
        // A null source is reported as FileNotFoundException, as a missing page would be.
        if (source == null) {
            throw new FileNotFoundException(url.toString());
        }
        return getRequestProperty("Range") == null ? 200 : 206;
    }

    @Override
    public long getContentLengthLong() {
        try {
            return source.length();
        } catch (IOException e) {
            return -1;
        }
    }

    @Override
    public int getContentLength() {
        long length = getContentLengthLong();
        // Lengths above the int range give -1, the usual value for an unknown length.
        return length > Integer.MAX_VALUE ? -1 : (int) length;
    }

    /** Copies the asked range ("bytes=first-last") or the whole file to the same offsets. */
    void copyTo(RandomAccessFile target) throws IOException {
        long from = 0;
        long to = source.length();
        String range = getRequestProperty("Range");
        if (range != null) {
            // Example: "bytes=100-199" copies [100, 200). The last byte is inclusive, hence the
            // +1, and the end is capped at the file length. The header must give both numbers.
            String[] bounds = range.substring("bytes=".length()).split("-");
            from = Long.parseLong(bounds[0]);
            to = Math.min(to, Long.parseLong(bounds[1]) + 1);
        }
        MappedFileUtil.transferTo(source.getChannel(), from, target.getChannel(), from, to - from);
    }
}
