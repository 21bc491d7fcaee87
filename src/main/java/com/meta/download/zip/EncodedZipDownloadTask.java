/*
 * Downloads a ZIP archive that may be stored XOR-encoded with its key appended at the tail, and
 * hands entries to callbacks as soon as the download segments covering them finish. parseZipInfo
 * fetches the file's tail with a Range request first. If the tail is encoded, it decodes and
 * truncates it, then locates the central directory, fetches any gap before the tail, and persists
 * an EncodedZipInfo. checkLocalInfo maps each central-directory entry to the segments overlapping
 * it, producing pending entries and rebuild groups and adding their weights to totalWork. On each
 * progress tick, reportProgress submits the ready ones to the IO executor and reports their share.
 * xorCipher is noOpDataWriter until a key is known, and dataWriter returns whichever cipher is
 * current.
 */
package com.meta.download.zip;

import android.os.Build;

import com.meta.android.mpg.mix.callback.ChunkWriter;
import com.meta.android.mpg.mix.callback.CompleteListener;
import com.meta.android.mpg.mix.callback.EntryFilter;
import com.meta.android.mpg.mix.callback.FileResolver;
import com.meta.android.mpg.mix.callback.Finisher;
import com.meta.android.mpg.mix.callback.FirstProgressListener;
import com.meta.android.mpg.mix.callback.HashListener;
import com.meta.android.mpg.mix.callback.InterruptListener;
import com.meta.android.mpg.mix.callback.NameRegistry;
import com.meta.android.mpg.mix.callback.ProgressListener;
import com.meta.android.mpg.mix.callback.Rebuilder;
import com.meta.android.mpg.mix.callback.SizeResolver;
import com.meta.android.mpg.mix.callback.SpeedListener;
import com.meta.android.mpg.mix.common.hash.HashUtil;
import com.meta.android.mpg.mix.hash.FileHasher;
import com.meta.android.mpg.mix.fD.MappedFileUtil;
import com.meta.android.mpg.mix.fD.Segment;
import com.meta.android.mpg.mix.task.TaskContext;
import com.meta.android.mpg.mix.task.TaskQueue;
import com.meta.android.mpg.mix.util.ErrorReporter;
import com.meta.android.mpg.mix.zip.ZipEntryInfo;
import com.meta.android.mpg.mix.zip.ZipParser;
import com.meta.android.mpg.mix.zip.ZipRebuildUtil;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.FileException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.InterruptException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.NetException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.ParseZipEndException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.__ErrorCodeException__;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class EncodedZipDownloadTask extends DownloadTask {
    /**
     * Length of the XOR key in bytes, equal to the length of a HashUtil.hash result; parseZipInfo
     * sizes its key buffer with it.
     */
    private static final int keyLength = HashUtil.hash("1").length;

    /**
     * Incremented on IO threads after each successful rebuilder call and read by reportProgress
     * for the EXT ratio.
     */
    private volatile AtomicInteger rebuiltCount = new AtomicInteger();
    /**
     * Incremented on IO threads after each successful chunkWriter call, weighted 100 in the EXT
     * ratio.
     */
    private volatile AtomicInteger chunkDoneCount = new AtomicInteger();

    /**
     * Entries still waiting for every overlapping segment; checkLocalInfo and reportProgress both
     * synchronize on this list itself.
     */
    private final List<PendingEntry> pendingEntries = new ArrayList<>();
    /**
     * Keyed by the absolute path of the rebuild target, so entries resolving to the same file
     * share one group.
     */
    private final Map<String, RebuildGroup> rebuildGroups = new HashMap<>();
    /**
     * Denominator of the EXT ratio: 100 per pending entry plus 1000 per rebuild group, added by
     * checkLocalInfo.
     */
    volatile long totalWork = 0;

    /**
     * Passes bytes through unchanged until decryptAndTrim or loadLocalInfo installs a key-based
     * cipher.
     */
    private volatile DataWriter xorCipher = noOpDataWriter;

    volatile EntryFilter entryFilter;
    volatile NameRegistry nameRegistry;
    volatile SizeResolver sizeResolver;
    volatile ChunkWriter chunkWriter;
    volatile FileResolver fileResolver;
    volatile Rebuilder rebuilder;
    volatile Finisher finisher;

    public EncodedZipDownloadTask(TaskContext context, URL url, String urlString, File finalFile, long totalBytes, int threadCount, long segmentSize,
                                  long minProgress, Long firstProgressTime, FileHasher hasher, String expectedHash, TaskQueue queue, String queueName,
                                  int queuePriority, long queueTime, EntryFilter entryFilter, NameRegistry nameRegistry,
                                  SizeResolver sizeResolver, ChunkWriter chunkWriter, FileResolver fileResolver, Rebuilder rebuilder,
                                  HashListener hashListener, CompleteListener completionCallback, InterruptListener interruptListener, ProgressListener progressListener,
                                  SpeedListener speedListener, Finisher finisher, FirstProgressListener firstProgressListener) throws FileException {
        super(context, url, urlString, finalFile, totalBytes, threadCount, segmentSize,
                minProgress, firstProgressTime, hasher, expectedHash, queue,
                queueName, queuePriority, queueTime, hashListener, completionCallback, interruptListener, progressListener, speedListener, firstProgressListener);

        // Callbacks are volatile so replaceCallbacks can swap them while IO tasks may read them.
        this.entryFilter = entryFilter;
        this.nameRegistry = nameRegistry;
        this.sizeResolver = sizeResolver;
        this.chunkWriter = chunkWriter;
        this.fileResolver = fileResolver;
        this.rebuilder = rebuilder;
        this.finisher = finisher;
    }

    /**
     * Reads the key stored just before the marker, XOR-decodes the bytes from ext up to the key in
     * place, installs a matching cipher and cuts key and marker off. For example, with fileSize
     * 1000, a 4-byte marker and a 32-byte key, the key is read at 964, bytes [ext, 964) are
     * decoded, and the file becomes 964 bytes long.
     */
    private long decryptAndTrim(RandomAccessFile outFile, long fileSize, byte[] key, long ext) throws IOException {
        // The key sits right before the encoded-file marker at the end of the file.
        long end = fileSize - ZipParser.ENCODED_MAGIC.length - key.length;
        outFile.seek(end);
        // The caller's buffer becomes the key; parseZipInfo later stores the same array in
        // EncodedZipInfo.
        outFile.read(key);
        long total = end - ext;

        byte[] buffer = new byte[1024 * 32];
        long begin = ext;
        MappedByteBuffer r = null;
        MappedByteBuffer w = null;

        try {
            // Two mappings of the same region, one read and one write; both have the same length,
            // so the write position stays in step with the read position.
            r = MappedFileUtil.map(outFile, begin, total);
            w = MappedFileUtil.map(outFile, begin, total);
            int count;
            do {
                // count measures how many bytes get actually copied: at most 32 KiB, fewer on the
                // last pass.
                count = r.position();
                r.get(buffer, 0, Math.min(r.remaining(), buffer.length));
                count = r.position() - count;
                for (int i = 0; i < count; i++) {
                    // The key index uses the absolute file offset, so decoding does not depend on
                    // where a pass starts; with a 32-byte key, offset 70 uses key[6].
                    buffer[i] = (byte) (buffer[i] ^ key[(int) ((i + begin) % key.length)]);
                }
                begin += count;
                w.put(buffer, 0, count);
            } while (r.remaining() > 0);
        } finally {
            MappedFileUtil.unmap(r);
            MappedFileUtil.unmap(w);
        }

        // Later writes use the same offset-based indexing, with the offset given by the caller, so
        // bytes fetched elsewhere in the file decode consistently with this pass.
        xorCipher = (sz, data, offset) -> {
            for (int i = 0; i < sz; i++) {
                data[i] = (byte) (data[i] ^ key[(int) ((i + offset) % key.length)]);
            }
        };
        // The returned length is the plain ZIP size, which parseZipInfo then uses for totalBytes
        // and the directory search.
        outFile.setLength(fileSize - ZipParser.ENCODED_MAGIC.length - key.length);
        return outFile.length();
    }

    /**
     * Retries by recursion: leftRetryTimes is decremented on entry, so a start value of 3 allows
     * three attempts before null is returned. It also returns null when the directory end or
     * entries cannot be parsed.
     */
    private EncodedZipInfo parseZipInfo(RandomAccessFile outFile, int initLeft, int leftRetryTimes, long fileSize) throws InterruptException {
        leftRetryTimes--;
        if (leftRetryTimes < 0) {
            return null;
        }

        try {
            URLConnection conn = openConnection(8000);
            // This connection is only for the headers; its body is never read.
            if (checkResponseCode(conn) != 200) {
                if (conn instanceof HttpURLConnection) {
                    ((HttpURLConnection) conn).disconnect();
                }
                throw new NetException("response code error", 4);
            }
            // A FileUrlConnection gives its length directly. Otherwise the content-length header
            // is parsed, falling back to the connection's own length when the header is missing or
            // unparsable; before API N only the int variant is used.
            if (conn instanceof FileUrlConnection) {
                fileSize = ((FileUrlConnection) conn).getContentLengthLong();
            } else {
                try {
                    fileSize = Long.parseLong(conn.getHeaderField("content-length"));
                } catch (Exception e) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                        fileSize = conn.getContentLength();
                    else
                        fileSize = conn.getContentLengthLong();
                }
                ((HttpURLConnection) conn).disconnect();
            }

            ErrorReporter.info("<h4xd6d> real file size %s", fileSize);

            // threshold is the size as a fraction of Integer.MAX_VALUE; a file of half that size
            // gives threshold 0.5 and baseTimeout 10000.
            double threshold = (double) fileSize / Integer.MAX_VALUE;
            long baseTimeout = (long) (8000 + threshold * 4000);
            // Download the tail of the file first to locate the central directory.
            long segSize = Math.min(637952L, fileSize / 2);
            // The tail covers [segStart, fileSize); rangeBegin is its exclusive end.
            long segStart = fileSize - segSize;
            long rangeBegin = fileSize;

            RetryState init = new RetryState() {
                @Override
                URLConnection openConnection() throws InterruptException, NetException {
                    int timeout;
                    // The first attempt allows twice baseTimeout, falling to baseTimeout when
                    // no retries are left.
                    timeout = (int) (baseTimeout * (1 + retries / (double) maxRetries));
                    URLConnection connection = EncodedZipDownloadTask.this.openConnection(timeout);
                    // Range end is inclusive, hence -1. Adding total makes a retry resume
                    // after the bytes already written.
                    String range = "bytes=" + (segStart + total) + "-" + (rangeBegin - 1);
                    ErrorReporter.info("<h4xd6d> first range: %s \nlength %s " +
                            "\nreal timeout %s \ncomplete %s \nretry %s", range, rangeBegin - segStart + total, timeout, total, retries);
                    connection.setRequestProperty("Range", range);
                    return connection;
                }
            };

            URLConnection httpConn = init.openConnection();
            byte[] bKey = new byte[keyLength];
            int code = checkResponseCode(httpConn);
            // progressWeight clamps 1 - threshold to [0, 1]. The tail fetch fills that share of
            // INIT progress and the gap fetch fills the rest, so threshold 0.25 gives 0.75 and
            // 0.25.
            double weight = 1 - threshold;
            if (weight < 0) weight = 0;
            final double progressWeight = weight > 1 ? 1 : weight;
            if (code == 206) {
                ErrorReporter.info("<h4xd6d> first fill: begin %s end seg size %s", segStart, segSize);
                // The tail is written raw with noOpDataWriter because whether it is encoded, and
                // with which key, is known only once it has arrived.
                downloadRange(outFile, segStart, segSize, httpConn, (size, data) -> {
                    progressTracker.setRatio(ProgressReporter.Type.INIT, (init.total / (double) segSize) * progressWeight);
                    return false;
                }, noOpDataWriter, init);
            } else {
                throw new NetException("request " + url + " with response code " + code, 4);
            }

            try {
                if (ZipParser.isEncoded(outFile, fileSize)) {
                    // This must run before the gap fetch below. That fetch takes xorCipher when
                    // downloadRange is called, and the cipher is set only here.
                    fileSize = decryptAndTrim(outFile, fileSize, bKey, segStart);
                    ErrorReporter.info("<h4xd6d> parseEncode fSize %s %s", fileSize, segStart);
                }
            } catch (IOException e) {
                throw new FileException("check is encode failed from: " + urlString, 4);
            }

            // The end record is searched for in the last 4096 bytes of the file after any
            // truncation.
            ErrorReporter.info("<h4xd6d> set fSize: %s off: %s sz: %s", fileSize, fileSize - 4096L, 4096);
            totalBytes.set(fileSize);
            final Segment eOCD = ZipParser.findCentralDirEnd(outFile, fileSize - 4096L, 4096L);
            if (eOCD != null) {
                ErrorReporter.info("<h4xd6d> %s central dir %s", urlString, eOCD);
                // When the returned segment starts before the fetched tail, the bytes [eOCD.start,
                // segStart) are fetched so the whole directory is local.
                if (eOCD.start < segStart) {
                    RetryState left = new RetryState() {
                        @Override
                        URLConnection openConnection() throws InterruptException, NetException {
                            String range;
                            int timeout = (int) (baseTimeout * (1 + retries / (double) maxRetries));
                            URLConnection connection = EncodedZipDownloadTask.this.openConnection(timeout);
                            range = "bytes=" + (eOCD.start + total) + "-" + (segStart - 1);
                            ErrorReporter.info("<h4xd6d> guess miss range: %s " +
                                    "\nlength %s \nreal timeout %s \ncomplete %s \nretry %s", range, segStart - eOCD.start + total, timeout, total, retries);
                            connection.setRequestProperty("Range", range);
                            return connection;
                        }
                    };

                    httpConn = left.openConnection();
                    code = checkResponseCode(httpConn);
                    double leftWeight = 1 - progressWeight;
                    long leftLength = segStart - eOCD.start;
                    if (code != 206) {
                        throw new NetException("request " + url + " with response code " + code, 4);
                    } else {
                        downloadRange(outFile, eOCD.start, leftLength, httpConn, (size, data) -> {
                            progressTracker.setRatio(ProgressReporter.Type.INIT, progressWeight + (left.total / (double) leftLength) * leftWeight);
                            return false;
                        }, xorCipher, left);
                    }
                }
                List<ZipEntryInfo> entries;
                if ((entries = ZipParser.readEntries(outFile, eOCD)) != null) {
                    ErrorReporter.info("<h4xd6d> all local files size %s", entries.size());
                    // The lower of eOCD.start and segStart marks where locally present bytes
                    // begin. The info is persisted against outFile before being returned.
                    return EncodedZipInfo.create(entries, entryFilter, nameRegistry,
                            sizeResolver, urlString, bKey, Math.min(eOCD.start, segStart), fileSize, segmentSize)
                            .persist(outFile, fileSize, false);
                } else {
                    ErrorReporter.warn("<h4xd6d> parse central dir with null result, file size %s begin %s",
                            fileSize, segStart);
                    return null;
                }
            } else {
                ErrorReporter.warn("<h4xd6d> parse end with null seg, file size %s begin %s size %s", fileSize, segStart, fileSize - segStart);
                return null;
            }
        } catch (__ErrorCodeException__ e) {
            // The backoff grows each attempt: with initLeft 3, the sleeps are sleepQuietly(8),
            // then 12, then 16. fileSize is passed along but is reread from the headers on the
            // next attempt.
            handleError(e);
            ErrorReporter.error(e, "<h4xd6d>");
            sleepQuietly((initLeft + 1 - leftRetryTimes) * 4);
            disconnectConnections(true);
            return parseZipInfo(outFile, initLeft, leftRetryTimes, fileSize);
        }
    }

    private EncodedZipInfo readLocalInfo(RandomAccessFile target) throws InterruptException {
        // Three attempts; the starting size 0 is replaced by the size read from the response
        // headers.
        return parseZipInfo(target, 3, 3, 0);
    }

    @Override
    EncodedZipInfo loadLocalInfo(File infoFile, RandomAccessFile target) {
        EncodedZipInfo info = EncodedZipInfo.load(infoFile, target);
        if (info != null && info.key != null && info.key.length > 0) {
            xorCipher = (sz, data, offset) -> {
                for (int i = 0; i < sz; i++) {
                    data[i] = (byte) (data[i] ^ info.key[(int) ((i + offset) % info.key.length)]);
                }
            };
        }
        return info;
    }

    @Override
    void reportProgress(long loopTime, long delay, int tick, LocalInfo info) throws FileException {
        super.reportProgress(loopTime, delay, tick, info);
        if (info instanceof EncodedZipInfo) {
            synchronized (rebuildGroups) {
                Iterator<Map.Entry<String, RebuildGroup>> groups = rebuildGroups.entrySet().iterator();
                while (groups.hasNext()) {
                    final RebuildGroup rebuildGroup = groups.next().getValue();
                    boolean readyToRebuild = true;
                    for (LocalInfo.Segment chunk : rebuildGroup.chunks) {
                        if (!chunk.isDone()) {
                            readyToRebuild = false;
                            break;
                        }
                    }

                    // ZipRebuildUtil.rebuild runs synchronously while the group lock is held, and
                    // a false result throws out of reportProgress. Only the rebuilder callback
                    // runs later on the IO executor.
                    if (readyToRebuild) {
                        if (!ZipRebuildUtil.rebuild(tempFile, info.url, rebuildGroup.fileNames, rebuildGroup.file)) {
                            throw new FileException("rebuild failed for " + tempFile + ": " + rebuildGroup.fileNames + " -> " + rebuildGroup.file, 4);
                        }
                        submitIo(() -> {
                            try {
                                ErrorReporter.info("<h4xd6d> i'm rebuilding %s", rebuildGroup.file);
                                rebuilder.rebuild(rebuildGroup.file);
                                rebuiltCount.incrementAndGet();
                            } catch (Throwable e) {
                                ErrorReporter.error(e, "<h4xd6d>");
                                // Failures on the IO thread are recorded in status rather than
                                // thrown, since no caller waits on them.
                                status = Status.REBUILD_TASK_ERROR;
                            }
                        });
                        groups.remove();
                    }
                }
            }

            synchronized (pendingEntries) {
                Iterator<PendingEntry> iterator = pendingEntries.iterator();
                while (iterator.hasNext()) {
                    final PendingEntry pendingEntry = iterator.next();
                    boolean completed = true;
                    for (LocalInfo.Segment chunk : pendingEntry.chunks) {
                        // completed ends false at the first unfinished segment; an entry with no
                        // overlapping segments counts as completed on the first tick.
                        completed = chunk.isDone();
                        if (!completed) break;
                    }
                    if (completed) {
                        submitIo(() -> {
                            try {
                                chunkWriter.write(pendingEntry.entry.name, pendingEntry.entry.start, pendingEntry.entry.end);
                                chunkDoneCount.incrementAndGet();
                            } catch (Throwable e) {
                                ErrorReporter.error(e, "<h4xd6d>");
                                status = Status.CHUNK_FILE_ERROR;
                            }
                        });
                        iterator.remove();
                    }
                }
            }
            // Weights match checkLocalInfo: 100 per entry and 1000 per rebuild group. With 3 entries
            // and 1 group (totalWork 1300), 2 written entries report about 0.15. The counters rise
            // only after the async work finishes.
            progressTracker.setRatio(ProgressReporter.Type.EXT, (chunkDoneCount.get() * 100L + rebuiltCount.get() * 1000L) / (double) totalWork);
        } else {
            // A null info is ignored silently; only a non-null info of another type is logged.
            if (info != null) {
                ErrorReporter.warn("<h4xd6d> info type not correct");
            }
        }
    }

    @Override
    public void replaceCallbacks(DownloadTask that) {
        // A null source returns before super.replaceCallbacks is called.
        if (that == null) return;
        super.replaceCallbacks(that);
        // The subclass callbacks are copied only from another EncodedZipDownloadTask; otherwise
        // the current ones stay.
        if (that instanceof EncodedZipDownloadTask) {
            entryFilter = ((EncodedZipDownloadTask) that).entryFilter;
            nameRegistry = ((EncodedZipDownloadTask) that).nameRegistry;
            sizeResolver = ((EncodedZipDownloadTask) that).sizeResolver;
            chunkWriter = ((EncodedZipDownloadTask) that).chunkWriter;
            fileResolver = ((EncodedZipDownloadTask) that).fileResolver;
            rebuilder = ((EncodedZipDownloadTask) that).rebuilder;
            finisher = ((EncodedZipDownloadTask) that).finisher;

        }
    }

    @Override
    void checkLocalInfo(LocalInfo info, RandomAccessFile target) throws ParseZipEndException {
        List<ZipEntryInfo> entries = ZipParser.readEntries(target, totalBytes.get());
        if (entries == null) {
            throw new ParseZipEndException(tempFile.toString(), 4);
        }

        synchronized (pendingEntries) {
            // The registry receives only the names the filter accepts. Pending entries are chosen
            // separately, by a positive resolved size.
            Set<String> allEntries = new HashSet<>();
            for (ZipEntryInfo e : entries) {
                if (entryFilter.accept(e.name)) {
                    allEntries.add(e.name);
                }
            }
            nameRegistry.register(allEntries);
            for (ZipEntryInfo e : entries) {
                if (sizeResolver.resolve(e.name) <= 0) {
                    continue;
                }
                PendingEntry pendingEntry = new PendingEntry(e);
                for (LocalInfo.Segment chunk : info.segments) {
                    // Ranges are treated as half-open: a segment [0, 100) and an entry [100, 200)
                    // do not overlap, because segment end <= entry start.
                    if (chunk.start >= e.end || chunk.end <= e.start) continue;
                    pendingEntry.chunks.add(chunk);
                }
                pendingEntries.add(pendingEntry);
            }
            // Adds 100 for every entry now in the list, including any left from earlier calls.
            totalWork += pendingEntries.size() * 100L;
        }

        synchronized (rebuildGroups) {
            for (ZipEntryInfo e : entries) {
                // A null file means the entry does not feed any rebuild.
                File rebuilt = fileResolver.resolve(e.name);
                if (rebuilt == null) continue;
                ErrorReporter.info("<h4xd6d> i'll rebuild for %s %s", e.name, rebuilt);
                String p = rebuilt.getAbsolutePath();
                // Entries resolving to the same absolute path are merged into one group. A segment
                // overlapping several of its entries may be added more than once, which does not
                // change the readiness check.
                if (!rebuildGroups.containsKey(p)) {
                    rebuildGroups.put(p, new RebuildGroup(rebuilt));
                }
                RebuildGroup group = rebuildGroups.get(p);
                if (group == null) continue;

                group.fileNames.add(e.name);
                for (LocalInfo.Segment chunk : info.segments) {
                    if (chunk.start >= e.end || chunk.end <= e.start) continue;
                    group.chunks.add(chunk);
                }
            }
            // Adds 1000 for every group in the map, so three groups add 3000.
            totalWork += rebuildGroups.size() * 1000L;
        }
    }

    @Override
    void onComplete(boolean success, boolean downSizeMismatch, Throwable error, long elapsedRealtime) {
        // The finisher runs only on success with no size mismatch; on failure nothing here is
        // called.
        if (success && !downSizeMismatch) {
            finisher.finish();
        }
    }

    @Override
    DataWriter dataWriter() {
        return xorCipher;
    }

    @Override
    EncodedZipInfo fetchLocalInfo(RandomAccessFile target) throws InterruptException {
        return readLocalInfo(target);
    }

    /**
     * Names of the entries that make up one output file, plus every segment overlapping any of
     * them; the group is ready once all of those segments are done.
     */
    static class RebuildGroup {
        Set<String> fileNames = new HashSet<>();
        List<LocalInfo.Segment> chunks = new ArrayList<>();
        File file;

        RebuildGroup(File f) {
            file = f;
        }
    }

    /**
     * One entry to hand to chunkWriter once all segments overlapping its [start, end) range are
     * done.
     */
    static class PendingEntry {
        List<LocalInfo.Segment> chunks = new ArrayList<>();
        ZipEntryInfo entry;

        PendingEntry(ZipEntryInfo e) {
            entry = e;
        }
    }

}
