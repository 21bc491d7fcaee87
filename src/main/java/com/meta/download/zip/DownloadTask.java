/*
 * Downloads one URL into a file by splitting it into byte-range segments that parallel workers
 * fetch into a temporary file, then checks the hash when one is given, sets the final length and
 * renames the file into place. start hands startTask to a shared pool; once the queue admits it,
 * runTask locks on the temp path and calls prepareDownload. That method submits downloadWithRetry,
 * which loads saved segment state or builds new state and starts the workers. Meanwhile the
 * calling thread polls every 64 ms to save state, report progress and watch congestion. The
 * volatile status stops the workers, pendingTasks shows when all jobs have ended, and connect and
 * read timeouts adapt to successes and failures.
 */
package com.meta.download.zip;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.meta.android.mpg.mix.callback.CompleteListener;
import com.meta.android.mpg.mix.callback.FirstProgressListener;
import com.meta.android.mpg.mix.callback.HashListener;
import com.meta.android.mpg.mix.callback.InterruptListener;
import com.meta.android.mpg.mix.callback.ProgressListener;
import com.meta.android.mpg.mix.callback.SpeedListener;
import com.meta.android.mpg.mix.file.FileUtil;
import com.meta.android.mpg.mix.hash.FileHasher;
import com.meta.android.mpg.mix.hash.StringDigest;
import com.meta.android.mpg.mix.fD.MappedFileUtil;
import com.meta.android.mpg.mix.io.StreamUtil;
import com.meta.android.mpg.mix.util.ErrorReporter;
import com.meta.android.mpg.mix.task.TaskContext;
import com.meta.android.mpg.mix.task.TaskHandle;
import com.meta.android.mpg.mix.task.TaskQueue;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.BeforeCompleteException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.BytesException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.ChunkFileException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.DeadStatusException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.FileException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.FileSizeException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.InactiveStatusException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.InterruptException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.InvalidException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.NetException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.NullException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.ParseZipEndException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.RetryException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.StorageNotEnoughException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.UnexpectedStatusException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.ZipRebuildException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.__ErrorCodeException__;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.MappedByteBuffer;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 文件下载
 */
public class DownloadTask implements TaskHandle {

    /**
     * Shared by every task: core size 0 and a SynchronousQueue mean each execute goes to an idle
     * thread or a new one, so jobs never wait in a queue, and idle threads end after 60 seconds.
     */
    private static final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
            0,
            Integer.MAX_VALUE,
            60,
            TimeUnit.SECONDS,
            new SynchronousQueue<Runnable>());

    /**
     * Installed by interrupt() so that progress still queued on the callback thread reaches no
     * caller.
     */
    private static final ProgressListener noOpListener = (total, current) -> {
    };

    /**
     * Returned by dataWriter() unless a subclass overrides it; it ignores every chunk.
     */
    static final DataWriter noOpDataWriter = (n, buf, offset) -> {
    };

    /**
     * HTTP statuses that checkResponseCode treats as redirects; any other code, 304 included, is
     * returned to the caller unchanged.
     */
    private static final Set<Integer> redirectCodes = new HashSet<>();

    static {
        redirectCodes.add(300);
        redirectCodes.add(301);
        redirectCodes.add(302);
        redirectCodes.add(303);
        redirectCodes.add(307);
        redirectCodes.add(308);
    }

    /**
     * Exists only after the rename at the end of a successful runTask.
     */
    final File finalFile; //文件
    /**
     * Sits beside finalFile and is named from a digest of the URL's path and query, so different
     * URLs for one destination get separate temp files. It holds the downloaded bytes and the
     * saved LocalInfo.
     */
    final File tempFile; //临时文件
    // 按 URL 缓存的本地文件（file 协议）
    private final Map<URL, RandomAccessFile> openFiles = new HashMap<>();
    /**
     * Counts jobs submitted through submitIo that have not finished; prepareDownload waits for it
     * to reach zero before it closes the file.
     */
    private final AtomicInteger pendingTasks = new AtomicInteger(0);
    /**
     * Goes from INACTIVE to ACTIVE in runTask, to INTERRUPT in interrupt(), and to DEAD on
     * congestion or at the end of runTask. Workers and read loops stop once it is not ACTIVE.
     */
    public volatile Status status = Status.INACTIVE;
    /**
     * Set under the openFiles lock after the close loop, so openFile cannot add a handle that
     * would then never be closed.
     */
    private volatile boolean filesClosed = false;
    /**
     * 网络 -- 连接超时
     */
    private final AtomicInteger connectTimeout = new AtomicInteger(4000);
    /**
     * 网络  -- 读取超时
     */
    private final AtomicInteger readTimeout = new AtomicInteger(4000);
    /**
     * Vector locks on itself, and disconnectConnections synchronizes on this same object, so adds
     * cannot interleave with its iteration and clear.
     */
    private final List<URLConnection> activeConnections = new Vector<>();
    /**
     * Maps whole seconds since startTime to the bytes received in that second. It is only read or
     * written inside reportSpeed jobs on the single callback thread, so a plain HashMap is enough.
     */
    private final Map<Long, AtomicLong> speedBuckets = new HashMap<>();
    /**
     * 进度
     */
    final ProgressReporter progressTracker = new ProgressReporter();
    /**
     * Null until downloadWithRetry publishes the segment table; the polling loop, checkFreeSpace
     * and runTask read it.
     */
    private volatile LocalInfo localInfo = null;
    /**
     * Set when runTask activates the task; it is the base for elapsed-time logs, the default
     * first-progress time and speed buckets.
     */
    private volatile long startTime = 0;
    /**
     * Guarded by the activeConnections lock; throttles unforced disconnects to one every 5000 ms.
     */
    private long lastDisconnect = 0;
    /**
     * Passed to interruptListener, so the first interrupt reports 1, the second 2, and so on.
     */
    private final AtomicInteger interruptCount = new AtomicInteger(0);
    /**
     * Highest progress passed on by updateProgress; reportProgress also compares against it to
     * detect a stalled value.
     */
    private volatile long lastProgress = 0;
    /**
     * Null before the first scheduled progress, then the baseline; set to -1 after
     * firstProgressListener fires so it never fires again. Only the callback thread touches it.
     */
    private volatile Long lastReportedProgress = null;
    private final AtomicInteger firstProgressCount = new AtomicInteger(0);
    private final AtomicBoolean firstStreamReported = new AtomicBoolean(false);
    /**
     * Interning gives every task with the same canonical temp path the same String instance, so
     * synchronized(tempPath) in runTask runs such tasks one after another within the process.
     */
    final String tempPath;
    /**
     * Where connections go. Redirects replace it, and switchToBackupUrl rebuilds it from
     * urlString.
     */
    volatile URL url;
    /**
     * Stored in a new LocalInfo and compared with a saved one by isSameUrl; a redirect overwrites
     * it with the Location header.
     */
    volatile String urlString;
    /**
     * Zero or less means the size is unknown; fetchLocalInfo then asks the server, and
     * downloadWithRetry may fill it from saved state.
     */
    final AtomicLong totalBytes;
    /**
     * Threads currently inside downloadRange's read loop; interrupt() iterates this set under its
     * lock to interrupt them.
     */
    final Set<Thread> workerThreads = Collections.synchronizedSet(new HashSet<>());
    /**
     * Set when the polling loop gives up on congestion; runTask turns it into a NetException.
     */
    volatile boolean netError = false;
    /**
     * Number of worker loops startWorkers launches; it also scales the congestion limit, which is
     * threadCount * 32.
     */
    final int threadCount;
    /**
     * Raised by recordCongestion on network failures at most once per 64 ms, and cut by about 10%
     * by decayCongestion after each successful range.
     */
    private AtomicInteger congestionCounter = new AtomicInteger(0);
    final long segmentSize;
    /**
     * Floor for reported progress, used by updateProgress; reset to 0 when a download starts from
     * scratch.
     */
    final AtomicLong minProgress;
    /**
     * When non-null, the temp file is hashed over bytes 0 to totalBytes and must equal
     * expectedHash before the rename.
     */
    final FileHasher hasher;
    final String expectedHash;
    /**
     * Optional start time for the first-progress measurement; null means startTime is used.
     */
    final Long firstProgressTime;
    /**
     * The listener fields are volatile so replaceCallbacks on another thread takes effect for the
     * next delivery.
     */
    volatile HashListener hashListener;
    volatile CompleteListener completionCallback;
    volatile InterruptListener interruptListener;
    volatile ProgressListener progressListener;
    volatile SpeedListener speedListener;
    volatile FirstProgressListener firstProgressListener;
    /**
     * One thread runs progress delivery and speed bookkeeping in submission order; runTask shuts
     * it down when the task ends.
     */
    private final ExecutorService callbackExecutor = Executors.newSingleThreadExecutor();
    private volatile long currentSpeed = 0;
    private volatile long lastSpeedReport = 0;
    final QueueItem queueItem;
    final DownloadQueue queue;
    /**
     * Time of the last congestion increment, read by recordCongestion.
     */
    private long lastCountTime = 0L;

    /**
     * Throws FileException only when the temp file's canonical path cannot be resolved. A non-null
     * queue must be a DownloadQueue, as it is cast directly.
     */
    public DownloadTask(
            TaskContext context, URL url, String urlString, File finalFile, long totalBytes, int threadCount, long segmentSize, long minProgress, Long firstProgressTime,
            FileHasher hasher, String expectedHash,
            TaskQueue queue, String queueName, int queuePriority, long queueTime,
            HashListener hashListener, CompleteListener completionCallback, InterruptListener interruptListener, ProgressListener progressListener,
            SpeedListener speedListener, FirstProgressListener firstProgressListener) throws FileException {

        this.finalFile = finalFile;
        // URL.getFile() is path plus query, so two URLs that differ only in host share a temp file
        // name.
        final String md5 = StringDigest.DEFAULT.digest(url.getFile());
        this.tempFile = new File(finalFile.getParentFile(), finalFile.getName() + "." + md5 + ".meta.tmp.dl");
        try {
            this.tempPath = tempFile.getCanonicalPath().intern();
        } catch (IOException e) {
            throw new FileException(e, 1L);
        }
        this.url = url;
        this.urlString = urlString;
        this.totalBytes = new AtomicLong(totalBytes);
        this.threadCount = threadCount;
        this.segmentSize = segmentSize;
        this.minProgress = new AtomicLong(minProgress);
        this.hasher = hasher;
        this.expectedHash = expectedHash;
        this.hashListener = hashListener;
        this.firstProgressTime = firstProgressTime;
        this.completionCallback = completionCallback;
        this.interruptListener = interruptListener;
        this.progressListener = progressListener;
        this.speedListener = speedListener;
        this.firstProgressListener = firstProgressListener;
        this.queue = (DownloadQueue) queue;
        this.queueItem = new QueueItem(queueName, queuePriority, queueTime, this, context);
    }

    /**
     * 空间不足时抛出相应异常
     *
     * @throws StorageNotEnoughException StorageNotEnoughException
     */
    private void checkFreeSpace() throws StorageNotEnoughException {
        // Starts from the full expected size and subtracts bytes already saved: total 100 MB with
        // 30 MB done across segments needs 70 MB free.
        long fileSize = totalBytes.get();
        LocalInfo info = localInfo;
        if (info != null) {
            // Bytes already downloaded sit in the temp file; only the rest still needs free space.
            for (LocalInfo.Segment s : info.segments) {
                fileSize -= s.downloaded.get();
            }
        }
        // Measures the volume of the Android data directory, whatever volume the temp file is on.
        long freeSize = getFreeSpace();
        ErrorReporter.debug("<h4xd6d> fileSize:%s, getInternalMemoryFreeSize:%s", fileSize, freeSize);

        // -233 is the sentinel getFreeSpace returns when StatFs fails; the check is then skipped.
        if (freeSize != -233L) {
            // A remaining size of 0 or less, such as an unknown size or a finished download, never
            // throws; equal sizes count as not enough.
            if (fileSize > 0 && fileSize >= freeSize) {
                throw new StorageNotEnoughException("no enough download fileSize=" + fileSize + ", freeSize=" + freeSize, 1L);
            }
        }
    }

    private void runTask() {
        DownloadEnvironment.prepare();
        // A task object runs at most once: a second call finds status no longer INACTIVE and
        // returns.
        synchronized (tempPath) {
            if (status != Status.INACTIVE) {
                return;
            }

            try {
                // A rejected queue check has already called interrupt(), so status is INTERRUPT
                // and the catch reports the failure as interrupted.
                if (checkQueueRejected()) {
                    throw new InterruptException("may interrupted by queue for " + urlString, 1L);
                }

                status = Status.ACTIVE;
                startTime = System.currentTimeMillis();
                ErrorReporter.info("<h4xd6d> download start for threadCount:%s segSize:%s urlStr:%s tempFile:%s", threadCount, segmentSize, urlString, tempFile);
                LocalInfo localInfo = prepareDownload();
                // Each status other than ACTIVE left after prepareDownload maps to its own
                // exception type and code, so the completion callback can tell the outcomes apart.
                if (status == Status.REBUILD_TASK_ERROR) {
                    throw new ZipRebuildException("file: " + finalFile, 1L);
                }

                if (status == Status.CHUNK_FILE_ERROR) {
                    throw new ChunkFileException("file: " + finalFile, 1L);
                }

                if (status == Status.INACTIVE) {
                    throw new InactiveStatusException("inactive", 1L);
                }

                if (status == Status.DEAD) {
                    throw new DeadStatusException("dead", 1L);
                }

                if (status == Status.INTERRUPT) {
                    throw new InterruptException("interrupt", 1L);
                }

                // Set by the congestion cut-off in prepareDownload, which also marks the task
                // DEAD; this check runs after the DEAD check.
                if (netError) {
                    throw new NetException("net error " + urlString, 1L);
                }

                ErrorReporter.info("<h4xd6d> download for %s %s complete with %s ms", urlString, tempFile, System.currentTimeMillis() - startTime);
                // Run again so an incomplete download that stopped for lack of space reports
                // StorageNotEnoughException rather than an interruption.
                checkFreeSpace();
                if (localInfo == null) {
                    throw new NullException("info", 1L);
                }

                // Segments left unfinished with no other error recorded count as an interruption.
                if (!localInfo.isComplete()) {
                    throw new InterruptException("may interrupted for " + urlString, 1L);
                }

                if (hasher != null) {
                    // Hashes only the first totalBytes bytes, before the file is truncated to that
                    // length.
                    String hashValue = hasher.hash(tempFile, 0, totalBytes.get());
                    hashListener.onHashChecked(hashValue, expectedHash);
                    if (!hashValue.equals(expectedHash)) {
                        throw new InvalidException("check hash error: get " + hashValue + ", excepted " + expectedHash, 1L);
                    }
                    ErrorReporter.info("<h4xd6d> check file hash OK %s %s", tempFile, hashValue);
                }

                // An interrupt during hashing changes status, and then the rename is skipped.
                if (status != Status.ACTIVE) {
                    throw new UnexpectedStatusException(status.name(), 1L);
                }

                try {
                    // The rename only happens when truncation reports success. A failed truncation or
                    // rename fails the task, as no final file exists.
                    if (MappedFileUtil.setFileLength(tempFile, totalBytes.get())) {
                        if (!tempFile.renameTo(finalFile)) {
                            ErrorReporter.warn("<h4xd6d> finally rename file failed %s -> %s", tempFile, finalFile);
                            throw new FileException("finally rename file failed: " + finalFile, 1L);
                        }
                    } else {
                        throw new FileException("truncate failed: " + tempFile, 1L);
                    }
                } catch (IOException ioException) {
                    throw new FileException(ioException, 1L);
                }

                // Success reports code 0 with no throwable.
                notifyComplete(true, false, null, 0);
            } catch (__ErrorCodeException__ exception) {
                exception.printStackTrace();
                ErrorReporter.error(exception, "<h4xd6d>");
                notifyComplete(false, (status == Status.INTERRUPT), exception, exception.getCode());
            } finally {
                // DEAD stops any worker or read loop still running; the forced disconnect and the
                // closing of cached file handles release resources of every outcome.
                status = Status.DEAD;
                disconnectConnections(true);
                synchronized (openFiles) {
                    for (RandomAccessFile file : openFiles.values()) {
                        StreamUtil.closeQuietly(file);
                    }
                    filesClosed = true;
                }
                // A task runs once; its callback thread ends after the progress already queued.
                callbackExecutor.shutdown();
            }
        }
    }

    private LocalInfo prepareDownload() throws FileException, StorageNotEnoughException {
        // FileUtil.prepareWrite must succeed before the temp file is opened; failure ends the task
        // with FileException.
        if (!FileUtil.prepareWrite(tempFile)) {
            throw new FileException("pre write failed: " + tempFile, 1L);
        }

        // The file closes when this method returns, so the wait for pendingTasks below must finish
        // first, or a job could still map or write it.
        try (RandomAccessFile downloadFile = MappedFileUtil.openRandomAccessFile(tempFile, "rw")) {
            // With 3, downloadWithRetry allows three attempts: it decrements to 2, 1 and 0 before
            // the next call throws RetryException.
            submitIo(() -> downloadWithRetry(downloadFile, 3));
            // Before the segment table exists this checks against the full expected size.
            checkFreeSpace();
            try {
                long start = System.currentTimeMillis();
                final long delay = 64;
                int tick = 0;
                // Runs while any job is pending and the queue still admits the task; a rejection
                // interrupts the task and ends the loop.
                while (pendingTasks.get() > 0 && !checkQueueRejected()) {
                    LocalInfo info = localInfo;
                    tick++;
                    if (info != null) {
                        // Saves segment state every eighth tick, roughly every 512 ms plus the
                        // work done per tick.
                        if (tick % 8 == 0) {
                            info.save(downloadFile, totalBytes.get());
                        }
                        if (info.isComplete()) {
                            break;
                        }
                    }
                    // With threadCount 4 the limit is 128 counted failures; past it the task is
                    // marked DEAD with a network error.
                    if (congestionCounter.get() > threadCount * 32) {
                        netError = true;
                        status = Status.DEAD;
                        break;
                    }
                    reportProgress(System.currentTimeMillis() - start, delay, tick, info);
                    sleepQuietly(delay);
                }
                // One more report after the loop so the final byte counts are reflected.
                reportProgress(System.currentTimeMillis() - start, delay, tick, localInfo);
                LocalInfo info = localInfo;
                if (info != null && info.isComplete()) {
                    // A finished download forces the full-scale value 100000, whatever the
                    // computed progress was.
                    scheduleProgress(100_000);
                }
                // Workers may still be ending after the loop breaks; they must finish before the
                // file closes.
                while (pendingTasks.get() > 0) {
                    sleepQuietly(16);
                }
            } finally {
                // Runs even when the loop throws, so progress made so far is saved into the temp
                // file for a later resume.
                LocalInfo info = localInfo;
                if (info != null) {
                    info.save(downloadFile, totalBytes.get());
                }
            }
            // Null if downloadWithRetry failed before publishing a segment table; runTask then
            // throws NullException.
            return localInfo;
        } catch (IOException e) {
            throw new FileException(e, 1L);
        }
    }

    /**
     * 获取存放数据目录的可用空间
     *
     * @return 对应路径的可用空间大小，无法获取时为 -233
     */
    private long getFreeSpace() {
        StatFs statFs = statFs(Environment.getDataDirectory().getAbsolutePath());
        if (statFs == null) {
            return -233L;
        }

        // Available bytes are block size times available blocks, both as long values.
        return statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
    }

    /**
     * Ignores any exception from the sleep, so an interrupt only shortens the wait.
     */
    static void sleepQuietly(long ms) {
        try {
            Thread.sleep(ms);
        } catch (Throwable ignore) {
        }
    }

    private StatFs statFs(String path) {
        // An empty path, or a StatFs constructor that throws, yields null, which getFreeSpace
        // turns into -233.
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        try {
            return new StatFs(path);
        } catch (Exception ignored) {
            return null;
        }
    }

    private void startWorkers(LocalInfo localInfo, RandomAccessFile downloadFile) {

        progressTracker.setRatio(ProgressReporter.Type.INIT, 1.0);
        progressTracker.setRatio(ProgressReporter.Type.FAKE, 1.0);

        // Each of the threadCount jobs takes segments from localInfo until none remain or status
        // leaves ACTIVE.
        for (int i = 0; i < threadCount; i++) {
            submitIo(() -> {
                LocalInfo.Segment segment = null;

                while (true) {
                    if (status != Status.ACTIVE) {
                        break;
                    }
                    try {
                        segment = localInfo.nextSegment();
                        if (segment == null) {
                            break;
                        }

                        URLConnection urlConnection = openSegmentConnection();
                        // The range end is inclusive while segment.end is exclusive: start 0, end
                        // 1048576 with 4096 done requests bytes=4096-1048575.
                        urlConnection.setRequestProperty("Range", "bytes=" + (segment.start + segment.downloaded.get()) + "-" + (segment.end - 1));
                        // Only 206 Partial Content is written; any other code, or a thrown error,
                        // releases the segment and the loop asks for the next one.
                        if (checkResponseCode(urlConnection) == 206) {
                            downloadSegment(segment, urlConnection, downloadFile);
                        }
                    } catch (Throwable e) {
                        ErrorReporter.error(e, "<h4xd6d>");
                    } finally {
                        localInfo.release(segment);
                    }
                }
            });
        }
    }

    private void downloadWithRetry(RandomAccessFile downloadFile, int retries) throws BytesException, FileException, FileSizeException, InterruptException, InvalidException, NetException, RetryException, StorageNotEnoughException {
        // Decrements before checking, so the count passed in is the number of attempts allowed.
        retries--;
        if (retries < 0) {
            throw new RetryException(urlString, 1L);
        }

        // Saved state in the temp file is reused to resume, unless its URL no longer matches.
        LocalInfo localInfo = loadLocalInfo(tempFile, downloadFile);
        ErrorReporter.info("<h4xd6d> doDownload hasLocalInfo:%s, segmentsSize:%s", (localInfo != null), localInfo != null ? localInfo.segments.size() : 0);

        if (localInfo != null && !isSameUrl(localInfo.url, urlString)) {
            ErrorReporter.warn("<h4xd6d> url is changed, redownload");
            localInfo = null;
        }

        // Starting over resets the progress floor and truncates the temp file to zero before new
        // segment state is made.
        if (localInfo == null) {
            minProgress.set(0);
            try {
                downloadFile.setLength(0);
            } catch (IOException e) {
                throw new FileException(e, 1L);
            }
            localInfo = fetchLocalInfo(downloadFile);
        }
        if (localInfo == null) {
            throw new NetException("get download base localInfo failed", 1L);
        }

        // An unknown size is taken from the saved or newly fetched segment state.
        if (totalBytes.get() == 0) {
            totalBytes.set(localInfo.fileSize);
        }
        checkFreeSpace();

        // checkLocalInfo is a hook; a ParseZipEndException from it restarts the whole attempt with
        // one fewer retry.
        try {
            checkLocalInfo(localInfo, downloadFile);
        } catch (ParseZipEndException e) {
            ErrorReporter.error(e, "<h4xd6d>");
            downloadWithRetry(downloadFile, retries);
            return;
        }

        // Published before the workers start, so the polling loop sees the table while they run.
        this.localInfo = localInfo;
        startWorkers(localInfo, downloadFile);
    }

    private void notifyComplete(boolean result, boolean interrupted, Throwable throwable, long code) {
        try {
            // The onComplete hook runs before the caller's callback; deleteTempFile is handed over
            // so the caller decides whether to remove the temp file.
            onComplete(result, interrupted, throwable, code);
            completionCallback.onComplete(result, interrupted, throwable, code, this::deleteTempFile);
        } catch (Throwable e) {
            // If the hook or the callback throws, the callback is called again with failure and a
            // BeforeCompleteException, so a throwing callback can be called twice.
            __ErrorCodeException__ exception = new BeforeCompleteException(e, 1L);
            completionCallback.onComplete(false, interrupted, exception, exception.getCode(), this::deleteTempFile);
        }
    }

    private void scheduleProgress(long currentProgress) {
        // One thread delivers progress, so the caller hears it in the order it was made.
        callbackExecutor.execute(() -> {
            long progress = currentProgress;
            // Progress is on a scale of 100000; larger values are clamped to it.
            if (progress > 100000) {
                progress = 100000;
            }
            try {
                // After DEAD or INTERRUPT, queued progress jobs deliver nothing.
                if (status != Status.ACTIVE && status != Status.INACTIVE) {
                    return;
                } else if (lastReportedProgress == null) {
                    lastReportedProgress = progress;
                } else if (lastReportedProgress != -1 && progress > lastReportedProgress) {
                    // Fires once, on the first value above the baseline: with baseline 0 and next
                    // value 350, it reports the milliseconds since firstProgressTime or startTime.
                    if (firstProgressCount.incrementAndGet() == 1) {
                        long since = this.firstProgressTime == null ? startTime : this.firstProgressTime;
                        long elapsed = System.currentTimeMillis() - since;
                        ErrorReporter.info("<h4xd6d> first progress %s last %s curr %s", elapsed, lastReportedProgress, progress);
                        firstProgressListener.onFirstProgress(elapsed);
                        lastReportedProgress = -1L;
                    }
                }
                progressListener.onProgress(100000L, progress);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    private boolean checkQueueRejected() {
        // Without a queue the task is never rejected.
        if (queue == null) {
            return false;
        } else if (!queue.isAllowed(queueItem)) {
            interrupt();
            return true;
        } else {
            return false;
        }
    }

    private void switchToBackupUrl() {
        URL currentUrl = this.url;
        try {
            // Rebuilds url from urlString, which a redirect may have changed; if parsing fails,
            // the previous URL is kept.
            url = new URL(urlString);
            ErrorReporter.info("<h4xd6d> net failed and set new url");

        } catch (Throwable e) {
            if (currentUrl != null) {
                url = currentUrl;
            }
        }
        // Each switch counts as congestion and requests an unforced disconnect, which runs only if
        // 5000 ms have passed since the last one.
        recordCongestion();
        disconnectConnections(false);
    }

    private URLConnection openSegmentConnection() throws InterruptException, NetException {
        return openConnection(connectTimeout.get(), readTimeout.get());
    }

    private void recordCongestion() {
        // A burst of failures within 64 ms adds only one count.
        if (System.currentTimeMillis() - lastCountTime < 64) {
            return;
        }
        lastCountTime = System.currentTimeMillis();
        congestionCounter.incrementAndGet();
    }

    private void decayCongestion() {
        // Only counts above 10 decay: 50 loses 5 to become 45, 15 loses 1, and 10 stays.
        if (congestionCounter.get() > 10) {
            congestionCounter.addAndGet(-(int) (congestionCounter.get() * 0.1));
        }
    }

    int checkResponseCode(URLConnection urlConnection) throws NetException {
        try {
            int responseCode;
            if (urlConnection instanceof HttpURLConnection) {
                long time = System.currentTimeMillis();
                HttpURLConnection conn = (HttpURLConnection) urlConnection;
                // getResponseCode sends the request if the connection has not already done so.
                responseCode = conn.getResponseCode();
                // Each success lowers the connect timeout by 1280 ms down to 4000: 8000 becomes
                // 6720.
                connectTimeout.set(Math.max(connectTimeout.get() - 1280, 4000));

                if (redirectCodes.contains(responseCode)) {
                    // A redirect sets the new target, then fails on purpose. The catch below runs
                    // switchToBackupUrl, so the next connection goes to the Location URL. A
                    // redirect to a local file is refused and the target kept.
                    String location = conn.getHeaderField("Location");
                    if (location != null && new URL(location).getProtocol().equals("file")) {
                        throw new IOException("redirect " + responseCode + " to a local file");
                    }
                    urlString = location;
                    url = new URL(urlString);
                    throw new IOException("redirect " + responseCode);
                }
                ErrorReporter.info("<h4xd6d> response cost:%s", System.currentTimeMillis() - time);

            } else if (urlConnection instanceof FileUrlConnection) {
                responseCode = ((FileUrlConnection) urlConnection).getResponseCode();
                connectTimeout.set(Math.max(connectTimeout.get() - 1280, 4000));

            } else {
                // Other connection types take the failure path below like any I/O error.
                throw new IOException("invalid connection type of " + urlConnection.getClass());
            }
            return responseCode;
        } catch (IOException e) {
            // Each failure raises the connect timeout by 4096 ms up to 16000: 4000 becomes 8096.
            // The URL is then switched and NetException thrown.
            connectTimeout.set(Math.min(connectTimeout.get() + 4096, 16000));
            switchToBackupUrl();
            throw new NetException(e, 1L);
        }
    }

    LocalInfo loadLocalInfo(File tempFile, RandomAccessFile downloadFile) {
        // Overridable hook; LocalInfo.load reads the state saved in the temp file.
        return LocalInfo.load(tempFile, downloadFile);
    }

    LocalInfo buildLocalInfo(RandomAccessFile downloadFile) throws BytesException, FileException, FileSizeException {
        long fileSize = totalBytes.get();
        // The size must be known and positive before segments are laid out.
        if (fileSize <= 0) {
            throw new FileSizeException("file size 0", 1L);
        }
        return LocalInfo.create(urlString, fileSize, segmentSize).prepare(downloadFile, fileSize, true);
    }

    LocalInfo requestLocalInfo(RandomAccessFile downloadFile, int retries) throws RetryException {
        // With 3 the server is asked up to three times; a fourth call throws RetryException.
        retries--;
        if (retries < 0) {
            throw new RetryException(urlString, 1L);
        }

        try {
            // Connect timeout 8000 ms and read timeout 12000 ms, each raised to the adaptive
            // timeouts if those are larger.
            URLConnection urlConnection = openConnection(8000);
            // A plain GET with no Range header; 200 means the body is the whole file.
            if (checkResponseCode(urlConnection) == 200) {
                // getContentLengthLong is -1 when the length is unknown. buildLocalInfo rejects any
                // size of 0 or less.
                long fileSize = urlConnection.getContentLengthLong();
                totalBytes.set(fileSize);
                LocalInfo localInfo = buildLocalInfo(downloadFile);

                // The body already open is not discarded: it fills the segment at offset 0, and
                // downloadRange stops once that segment's length is written.
                for (LocalInfo.Segment segment : localInfo.segments) {
                    if (segment.start == 0) {
                        // Acquired here and released when the job ends, so that segment is claimed
                        // while this job fills it.
                        localInfo.acquire(segment);
                        submitIo(() -> {
                            try {
                                downloadSegment(segment, urlConnection, downloadFile);
                            } finally {
                                localInfo.release(segment);
                            }
                        });
                        break;
                    }
                }
                return localInfo;
            } else {
                // Any status other than 200 ends with null, which downloadWithRetry turns into
                // NetException.
                ErrorReporter.warn("<h4xd6d> request %s with response code %s", url, checkResponseCode(urlConnection));
            }

        } catch (__ErrorCodeException__ e) {
            ErrorReporter.error(e, "<h4xd6d>");
            // Backs off 8, 12 and then 16 ms as retries fall from 2 to 0.
            sleepQuietly((4 - retries) * 4);
            return requestLocalInfo(downloadFile, retries);
        }
        return null;
    }

    RandomAccessFile openFile(URL url) throws FileNotFoundException {
        // Non-file URLs yield null; FileUrlConnection is built with this result.
        if (url == null) {
            return null;
        }
        if (!url.getProtocol().equals("file")) {
            return null;
        }
        synchronized (openFiles) {
            // Once runTask has closed the cached handles, no new one is opened.
            if (filesClosed) {
                return null;
            }
            // One read-only handle per URL is cached and shared by every connection to it.
            if (!openFiles.containsKey(url)) {
                openFiles.put(url, new RandomAccessFile(new File(url.getFile()), "r"));
            }
            return openFiles.get(url);
        }
    }

    URLConnection openConnection(int cto) throws InterruptException, NetException {
        // Read timeout is 1.5 times the connect timeout: 8000 gives 12000.
        return openConnection(cto, (int) (cto * 1.5));
    }

    private URLConnection openConnection(int cto, int rto) throws InterruptException, NetException {
        try {
            long time = System.currentTimeMillis();
            // Checked before and after opening, so an interrupted task fails with
            // InterruptException instead of making a connection.
            checkInterrupted();
            // The adaptive timeouts act as lower bounds on the requested ones.
            cto = Math.max(cto, connectTimeout.get());
            rto = Math.max(rto, readTimeout.get());
            if (url.getProtocol().equals("file")) {
                return new FileUrlConnection(url, openFile(url));
            }

            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            checkInterrupted();
            // Registration runs as a pool job and counts in pendingTasks, so prepareDownload also
            // waits for it.
            submitIo(() -> {
                activeConnections.add(urlConnection);
            });
            // No request is sent here; checkResponseCode or getInputStream sends it.
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(cto);
            urlConnection.setReadTimeout(rto);
            time = System.currentTimeMillis() - time;
            if (time > 200L) {
                ErrorReporter.warn("<h4xd6d> openUrl cost:%s", time);
            }
            return urlConnection;

        } catch (IOException e) {
            throw new NetException(e, 1L);
        }
    }

    @Override
    public final void start() {
        // Returns at once; the whole download runs on a pool thread.
        threadPool.execute(this::startTask);
    }

    private void runWithQueueCheck(Runnable runnable) {
        // If tryEnter refuses, the task never runs and no completion callback is made.
        if (queue == null || queue.tryEnter(queueItem)) {
            ErrorReporter.warn("<h4xd6d> 下载监听----queueCheckWrap执行了----" + queue);
            try {
                runnable.run();
            } catch (Throwable e) {
                // The queue slot is left before the throwable is rethrown, so a failure does not
                // hold the slot.
                try {
                    if (queue != null) {
                        queue.leave(queueItem);
                    }
                } catch (Throwable e2) {
                    ErrorReporter.error(e2, "<h4xd6d>");
                }
                throw e;
            }
            try {
                if (queue != null) {
                    queue.leave(queueItem);
                }
            } catch (Throwable e) {
                ErrorReporter.error(e, "<h4xd6d>");
            }
        }
    }

    private static boolean isSameUrl(String baseUrl, String targetUrl) throws InvalidException {
        if (baseUrl == null) {
            return false;
        }
        if (targetUrl == null) {
            return false;
        }
        if (baseUrl.equals(targetUrl)) {
            return true;
        }
        if (baseUrl.startsWith("http") && targetUrl.startsWith("http")) {
            try {
                final URL baseURL = new URL(baseUrl);
                final URL targetURL = new URL(targetUrl);
                return baseUrl.replace(baseURL.getAuthority(), "--!!#!!--").equals(targetUrl.replace(targetURL.getAuthority(), "--!!#!!--"));

            } catch (MalformedURLException e) {
                // A malformed URL makes downloadWithRetry fail with InvalidException instead of
                // simply starting over.
                throw new InvalidException(e, 1L);
            }
        }
        // Unequal strings that are not both http(s) never match.
        return false;
    }

    private void reportFirstStream() {
        if (firstStreamReported.compareAndSet(false, true)) {
            ErrorReporter.info("<h4xd6d> first stream %s", System.currentTimeMillis() - startTime);
        }
    }

    private void updateProgress(long progress) {
        // Values below the floor are raised to it without touching lastProgress; otherwise
        // progress never drops: with lastProgress 5000, a value of 4800 is sent as 5000.
        if (progress < minProgress.get()) {
            progress = minProgress.get();
        } else {
            if (progress < lastProgress) {
                progress = lastProgress;
            }
            lastProgress = progress;
        }
        scheduleProgress(progress);
    }

    void reportProgress(long loopTime, long delay, int tick, LocalInfo info) throws FileException {
        // No progress is computed once the task is DEAD or INTERRUPT.
        if (status != Status.ACTIVE && status != Status.INACTIVE) {
            return;
        }

        if (info != null) {
            long tot = 0;
            long cur = 0;
            // Real progress is downloaded bytes over segment lengths: 3 MiB of 4 MiB gives 0.75.
            for (LocalInfo.Segment s : info.segments) {
                tot += (s.end - s.start);
                cur += s.downloaded.get();
            }
            progressTracker.setRatio(ProgressReporter.Type.REAL, cur / (double) tot);
        }

        long p = progressTracker.getProgress();
        // When the value has not moved since the last report, FAKE is advanced by tick * delay /
        // 10: tick 20 with delay 64 adds 128.
        if (p == lastProgress) {
            progressTracker.advance(ProgressReporter.Type.FAKE, tick * delay / 10L);
        }

        // Once progress passes half the 100000 scale, the FAKE ratio is set to 1.0.
        if (p > 100000 * 0.5) {
            progressTracker.setRatio(ProgressReporter.Type.FAKE, 1.0);
        }
        updateProgress(p);
    }

    void handleError(__ErrorCodeException__ exception) throws InterruptException {
        // An InterruptException is rethrown; any other error is dropped unless the task is already
        // interrupted.
        if (exception instanceof InterruptException) {
            throw (InterruptException) exception;
        } else {
            checkInterrupted();
        }
    }

    void submitIo(IoJob run) {
        // Incremented before execute so the waiting loops see the job before it starts.
        pendingTasks.incrementAndGet();
        threadPool.execute(() -> {
            // Errors from the job are logged and swallowed; the count is decremented after the job
            // in every case.
            try {
                run.run();
            } catch (Throwable e) {
                try {
                    e.printStackTrace();
                    ErrorReporter.error(e, "<h4xd6d>");
                } catch (Throwable e1) {
                    pendingTasks.decrementAndGet();
                    throw e1;
                }
            }
            pendingTasks.decrementAndGet();
        });
    }

    /**
     * 改用另一任务的回调
     *
     * @param task 任务
     */
    public void replaceCallbacks(DownloadTask task) {
        // A null task changes nothing.
        if (task == null) {
            return;
        }

        // Progress jobs already queued read progressListener when they run, so they also go to the
        // new listener.
        progressListener = task.progressListener;
        interruptListener = task.interruptListener;
        completionCallback = task.completionCallback;

        hashListener = task.hashListener;
        speedListener = task.speedListener;
        firstProgressListener = task.firstProgressListener;

        ErrorReporter.info("<h4xd6d> callback replaced from %s to %s", this, task);
    }

    void downloadSegment(LocalInfo.Segment segment, URLConnection urlConnection, RandomAccessFile downloadFile) throws InterruptException, NetException {
        // Resumes after bytes already saved: start 1000, end 2000 with 300 done gives bpos 1300,
        // bsz 700 and target 1000.
        long bpos = segment.start + segment.downloaded.get();
        long bsz = segment.end - bpos;
        long target = segment.end - segment.start;
        downloadRange(
                downloadFile,
                bpos, bsz, urlConnection,
                (size, bytes) -> {
                    long downloaded = segment.downloaded.get() + size;
                    // The count is capped at the segment length, and reaching it stops the read
                    // loop.
                    if (downloaded >= target) {
                        segment.downloaded.set(target);
                        return true;
                    } else {
                        segment.downloaded.set(downloaded);
                        return false;
                    }
                }, dataWriter());
    }

    /**
     * Empty hook; an override may throw ParseZipEndException so downloadWithRetry starts the
     * attempt again.
     */
    void checkLocalInfo(LocalInfo localInfo, RandomAccessFile downloadFile) throws ParseZipEndException {
    }

    void downloadRange(RandomAccessFile downloadFile, long bpos, long bsz, URLConnection urlConnection, StopCheck checker, DataWriter dataWriter) throws InterruptException, NetException {
        // openConnection here returns null, but with retries at 0 the first I/O failure becomes a
        // NetException and it is never called.
        RetryState retryState = new RetryState() {
            @Override
            URLConnection openConnection() {
                return null;
            }
        };
        retryState.retries = 0;
        downloadRange(downloadFile, bpos, bsz, urlConnection, checker, dataWriter, retryState);
    }

    void downloadRange(RandomAccessFile downloadFile, long bpos, long bsz,
                       URLConnection urlConnection, StopCheck checker, DataWriter dataWriter, RetryState retryState) throws InterruptException, NetException {
        InputStream inputStream = null;
        try {
            // On a retry, bytes written by earlier attempts, counted in retryState.total, are
            // skipped.
            long startPos = bpos + retryState.total;
            MappedByteBuffer dbuff = null;
            reportFirstStream();

            // file 协议的连接直接写入文件
            if (urlConnection instanceof FileUrlConnection) {
                ((FileUrlConnection) urlConnection).copyTo(downloadFile);
                // The whole range is counted at once for speed and passed to the checker, which
                // marks the segment as done.
                reportSpeed(bsz);
                checker.shouldStop((int) bsz, null);

            } else {
                try {
                    // The mapped window covers startPos..startPos+bsz. Each read is put at the
                    // buffer's current position, so the order of writes follows the stream.
                    // An interrupted thread must not map: that would close the file's channel for
                    // every worker and for the final save.
                    checkInterrupted();
                    dbuff = MappedFileUtil.map(downloadFile, startPos, bsz);
                    inputStream = urlConnection.getInputStream();
                    // Reads 1 KiB at a time, so each chunk writes at most 1024 bytes.
                    final byte[] buffer = new byte[1024];

                    long pos = startPos;
                    long bufferPos = startPos;

                    // Recorded so interrupt() can interrupt this thread while it blocks in read; the
                    // finally below drops it before the pool hands the thread to other work.
                    workerThreads.add(Thread.currentThread());

                    while (true) {
                        final int len = inputStream.read(buffer);
                        // End of stream, or the task leaving ACTIVE, ends the read loop.
                        if (len == -1 || status != Status.ACTIVE) {
                            break;
                        }
                        checkInterrupted();
                        // The data writer sees each chunk with its absolute file offset before it
                        // is stored.
                        dataWriter.write(len, buffer, bufferPos);
                        bufferPos += len;
                        try {
                            // Bytes past the mapped window are dropped: with 200 bytes left and a
                            // 1024-byte read, only 200 are stored, and the checker then ends the
                            // segment.
                            dbuff.put(buffer, 0, Math.min(len, dbuff.remaining()));
                        } catch (Throwable e) {
                            e.printStackTrace();
                            throw new RuntimeException(urlConnection.getClass() + " p: " + bufferPos + " len = " + len + " b: " + pos + " sz: " + bsz, e);
                        }

                        reportSpeed(len);
                        // Counts every byte read, dropped ones included.
                        retryState.total += len;

                        if (checker.shouldStop(len, buffer)) {
                            break;
                        }
                        checkInterrupted();
                    }
                } finally {
                    workerThreads.remove(Thread.currentThread());
                    MappedFileUtil.unmap(dbuff);
                }
            }
            // A finished range lowers the read timeout by 1280 ms down to 4000 and decays
            // congestion.
            readTimeout.set(Math.max(readTimeout.get() - 1280, 4000));
            decayCongestion();

        } catch (IOException e) {
            // A failed range raises the read timeout by 4096 ms up to 16000 and switches the URL
            // before any retry.
            readTimeout.set(Math.min(readTimeout.get() + 4096, 16000));
            switchToBackupUrl();
            if (retryState.retries <= 0) {
                throw new NetException(e, 1L);
            } else {
                retryState.retries--;
                // Retries with a new connection from retryState, starting after the bytes it has
                // already counted.
                downloadRange(downloadFile, bpos, bsz, retryState.openConnection(), checker, dataWriter, retryState);
            }

        } finally {
            // The stream is closed on every path, retries included.
            StreamUtil.closeQuietly(inputStream);
        }
    }

    protected void disconnectConnections(boolean force) {
        synchronized (activeConnections) {
            try {
                // A forced call disconnects at once; otherwise it runs at most once per 5000 ms.
                if (force || System.currentTimeMillis() - lastDisconnect >= 5000) {
                    lastDisconnect = System.currentTimeMillis();
                    for (URLConnection connection : activeConnections) {
                        try {
                            if (connection instanceof HttpURLConnection) {
                                ((HttpURLConnection) connection).disconnect();
                            }
                        } catch (Throwable ignored) {
                        }
                    }
                    // Cleared after the loop, so file connections in the list are dropped without
                    // being disconnected.
                    activeConnections.clear();
                }
            } catch (Throwable e) {
                ErrorReporter.error(e, "<h4xd6d>");
            }
        }
    }

    void checkInterrupted() throws InterruptException {
        if (status == Status.INTERRUPT) {
            throw new InterruptException(1L);
        }
    }

    public final void interrupt() {
        // INTERRUPT stops read loops at their next check, and the no-op listener stops further
        // progress delivery.
        status = Status.INTERRUPT;
        progressListener = noOpListener;
        // Threads recorded in workerThreads are interrupted on a pool thread, so this call returns
        // without waiting for them.
        threadPool.execute(() -> {
            try {
                synchronized (workerThreads) {
                    for (Thread thread : workerThreads) {
                        if (thread.isAlive()) {
                            thread.interrupt();
                            ErrorReporter.info("<h4xd6d> interrupt thread %s %s", thread.getId(), thread.getName());
                        }
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });

        threadPool.execute(() -> {
            try {
                // Each call notifies the listener with a higher count.
                interruptListener.onInterrupt(interruptCount.incrementAndGet());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    void reportSpeed(final long delta) {
        if (speedListener == null) {
            return;
        }

        callbackExecutor.execute(() -> {
            try {
                final long curr = System.currentTimeMillis();
                // Bytes are grouped by whole seconds since startTime; the speed shown is the total
                // of the second before the current one.
                final long secTime = (curr - startTime) / 1000;
                if (!speedBuckets.containsKey(secTime)) {
                    speedBuckets.put(secTime, new AtomicLong());
                }
                AtomicLong bucket = speedBuckets.get(secTime);
                if (bucket != null) {
                    bucket.addAndGet(delta);
                    AtomicLong previous = speedBuckets.get(secTime - 1);
                    if (previous != null) {
                        currentSpeed = previous.get();
                        // The listener is called on the pool at most once per 1000 ms, and only
                        // after the previous second has a bucket.
                        if (curr - lastSpeedReport > 1000) {
                            final long speed = currentSpeed;
                            threadPool.execute(() -> {
                                try {
                                    speedListener.onSpeed(speed);
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            });
                            lastSpeedReport = curr;
                        }
                    }
                    // After more than 32 buckets the map is emptied except for the current second.
                    if (speedBuckets.size() > 32) {
                        speedBuckets.clear();
                        speedBuckets.put(secTime, bucket);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Empty hook that notifyComplete calls before the caller's callback.
     */
    void onComplete(boolean result, boolean interrupted, Throwable throwable, long code) {
    }

    public final void startTask() {
        // Catches everything so a failure never escapes onto the pool thread.
        try {
            runWithQueueCheck(this::runTask);
        } catch (Throwable e) {
            ErrorReporter.error(e, "<h4xd6d>");
        }
    }

    /**
     * Given to the completion callback, which decides when to remove the temp file.
     */
    void deleteTempFile() {
        FileUtil.delete(tempFile);
    }

    DataWriter dataWriter() {
        return noOpDataWriter;
    }

    LocalInfo fetchLocalInfo(RandomAccessFile downloadFile) throws BytesException, FileException, FileSizeException, InterruptException, RetryException {
        // A known size builds segments locally without a request; an unknown size asks the server.
        return totalBytes.get() <= 0 ? requestLocalInfo(downloadFile, 3) : buildLocalInfo(downloadFile);
    }

    /**
     * Task lifecycle held in status; only ACTIVE lets workers keep reading.
     */
    public enum Status {
        INACTIVE,   //未激活的
        ACTIVE,     //活跃的
        DEAD,       //结束的
        INTERRUPT,  //被中断的
        REBUILD_TASK_ERROR,  //重建zip文件错误
        CHUNK_FILE_ERROR //解析 CHUNK_FILE 错误
    }

    /**
     * Called after each chunk; returns true once the range is filled. The buffer is null on the
     * local-file path.
     */
    interface StopCheck {
        boolean shouldStop(int len, byte[] buffer);
    }

    /**
     * Receives each chunk read, with the file offset of its first byte.
     */
    interface DataWriter {
        void write(int size, byte[] buffer, long offset);
    }

    /**
     * Holds retry state for one range: retries left, bytes written so far, and the way to reopen a
     * connection.
     */
    static abstract class RetryState {
        int retries = 5;
        int total = 0;
        int maxRetries = 5;

        abstract URLConnection openConnection() throws InterruptException, NetException;
    }

    /**
     * Lets job lambdas throw these checked exceptions; submitIo catches and logs them.
     */
    interface IoJob {
        void run() throws BytesException, FileException, FileSizeException, InterruptException, InvalidException, NetException, RetryException, StorageNotEnoughException;
    }

    /**
     * Adds no members to LocalInfoBase.
     */
    static public class LocalInfoHolder extends LocalInfoBase {
    }

}
