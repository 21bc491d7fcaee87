/*
 * Runs DownloadTask against a local FileServer stub, with free disk space set through
 * Robolectric's StatFs shadow. setUp reports ample space, fills data with 3 MiB of seeded random
 * bytes and takes their MD5, so each test can check the result byte for byte and by hash. task
 * builds a task with fixed arguments, an optional MD5 check, an optional queue and priority,
 * reporting completion to a Done and progress into the progress field. Tests cover a plain
 * download, resume after interruption, a hash mismatch, a file URL, queue refusal with preemption,
 * free space shrinking mid-download, and interrupting a task that has already ended.
 */
package com.meta.download.zip;

import static com.example.game.GameTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.meta.android.mpg.mix.callback.CompleteListener;
import com.meta.android.mpg.mix.hash.FileHasher;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.InterruptException;
import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.InvalidException;
import com.meta.stubs.FileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FileServer server;
    /**
     * 3 << 20 is 3,145,728 bytes, three times the 1 MiB mark the resume test waits for before
     * interrupting.
     */
    private final byte[] data = new byte[3 << 20];
    private String md5;
    /**
     * Written by the progress callback on the download thread, hence volatile; the first test
     * expects it to settle at 100000.
     */
    private volatile long progress;

    /** What the game's CompleteListener heard. */
    static class Done implements CompleteListener {
        final CountDownLatch latch = new CountDownLatch(1);
        volatile boolean success;
        volatile boolean interrupted;
        volatile Throwable error;
        volatile long code;

        @Override
        public void onComplete(boolean success, boolean interrupted, Throwable error, long code, Runnable deleteTempFile) {
            this.success = success;
            this.interrupted = interrupted;
            this.error = error;
            this.code = code;
            latch.countDown();
        }

        Done await() throws InterruptedException {
            // The 20-second bound turns a task that never completes into a test failure instead of
            // a hang.
            assertTrue("no completion", latch.await(20, TimeUnit.SECONDS));
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        // With Robolectric's 4096-byte blocks, 1 << 20 free blocks are 4 GiB, far more than any
        // download here needs.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        new Random(7).nextBytes(data);
        md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(data));
        server = FileServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A null hash also passes a null hasher, so the task skips verification; the small files in
     * the queue test use this.
     */
    private DownloadTask task(String url, File target, String hash, DownloadQueue queue, int priority, Done done) throws Exception {
        return new DownloadTask(null, new URL(url), url, target, 0, 3, 256 << 10, 0, null,
                hash == null ? null : FileHasher.MD5, hash, queue, "game", priority, System.currentTimeMillis(),
                (actual, expected) -> { }, done, count -> { }, (total, current) -> progress = current, null, millis -> { });
    }

    @Test
    public void downloadsOverHttpByteExactWithItsHashChecked() throws Exception {
        File target = new File(tmp.getRoot(), "game.bin");
        Done done = new Done();
        task(server.put("/game.bin", data), target, md5, null, 0, done).start();
        assertTrue(done.await().success);
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        assertEquals(1, tmp.getRoot().list().length);
        await(() -> progress == 100000);
    }

    @Test
    public void interruptedDownloadResumesFromItsSavedSegments() throws Exception {
        String url = server.put("/game.bin", data);
        File target = new File(tmp.getRoot(), "game.bin");
        server.setDelay(20);
        Done first = new Done();
        DownloadTask task = task(url, target, md5, null, 0, first);
        task.start();
        // The server delay keeps the transfer running, and waiting until more than 1 MiB has been
        // sent ensures some segments are saved before the interrupt.
        await(() -> server.bytesSent() > 1 << 20);
        task.interrupt();
        assertTrue(first.await().interrupted);
        assertTrue(first.error instanceof InterruptException);
        // The target only appears once a download completes, even though an interrupted task keeps
        // its progress.
        assertFalse(target.exists());

        server.setDelay(0);
        long before = server.bytesSent();
        Done second = new Done();
        task(url, target, md5, null, 0, second).start();
        assertTrue(second.await().success);
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        // Fewer than data.length new bytes sent proves the second task reused what the first had
        // fetched instead of starting over.
        assertTrue(server.bytesSent() - before < data.length);
    }

    @Test
    public void wrongHashFailsWithItsCode() throws Exception {
        File target = new File(tmp.getRoot(), "game.bin");
        Done done = new Done();
        // A well-formed MD5 that does not match the data. The task must fail with InvalidException
        // and code 105, and must remove the target.
        task(server.put("/game.bin", data), target, "0123456789abcdef0123456789abcdef", null, 0, done).start();
        assertFalse(done.await().success);
        assertTrue(done.error instanceof InvalidException);
        assertEquals(105, done.code);
        assertFalse(target.exists());
    }

    @Test
    public void fileUrlCopiesTheFile() throws Exception {
        File source = tmp.newFile("source.bin");
        Files.write(source.toPath(), data);
        File target = new File(tmp.getRoot(), "copy.bin");
        Done done = new Done();
        task(source.toURI().toString(), target, md5, null, 0, done).start();
        assertTrue(done.await().success);
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void fullQueueRefusesATaskAndGivesARunningOnesPlaceToAHigherPriority() throws Exception {
        // A queue of size 1. The first priority-0 task fills it, and a second task at equal
        // priority is refused: its latch never counts down.
        DownloadQueue queue = new DownloadQueue(1);
        server.setDelay(20);
        Done low = new Done();
        task(server.put("/game.bin", data), new File(tmp.getRoot(), "a"), md5, queue, 0, low).start();
        await(() -> server.bytesSent() > 0);
        Done refused = new Done();
        task(server.put("/small.bin", new byte[1000]), new File(tmp.getRoot(), "b"), null, queue, 0, refused).startTask();
        assertEquals(1, refused.latch.getCount());

        Done high = new Done();
        // A priority-1 task displaces the running priority-0 one, which reports interrupted while
        // the new task succeeds.
        task(server.put("/small.bin", new byte[1000]), new File(tmp.getRoot(), "c"), null, queue, 1, high).start();
        assertTrue(low.await().interrupted);
        assertTrue(high.await().success);
    }

    @Test
    public void finishedDownloadIsNotRefusedForTheSpaceItTookItself() throws Exception {
        // Room for one and a half files at the start; half a file is left once this one is written.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1152, 1152);
        File target = new File(tmp.getRoot(), "game.bin");
        server.setDelay(20);
        Done done = new Done();
        task(server.put("/game.bin", data), target, md5, null, 0, done).start();
        await(() -> server.bytesSent() > data.length / 2);
        // 1152 blocks of 4096 bytes are 4,718,592 bytes. After over half the file is sent, free
        // space drops to 384 blocks, 1,572,864 bytes. Success shows that the space already taken
        // by this download is not counted against it.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 384, 384);
        assertTrue(done.await().success);
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void interruptingAFinishedTaskLeavesTheNextDownloadRunning() throws Exception {
        String url = server.put("/game.bin", data);
        Done first = new Done();
        DownloadTask finished = task(url, new File(tmp.getRoot(), "a.bin"), md5, null, 0, first);
        finished.start();
        assertTrue(first.await().success);

        server.setDelay(20);
        Done second = new Done();
        File target = new File(tmp.getRoot(), "b.bin");
        long before = server.bytesSent();
        task(url, target, md5, null, 0, second).start();
        await(() -> server.bytesSent() - before > data.length / 2);
        // The first task completed before the second started on the same URL; interrupting it now
        // must not stop the second.
        finished.interrupt();
        assertTrue(second.await().success);
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
    }
}
