/*
 * Tests EncodedZipDownloadTask, which downloads a zip that may be XOR-encoded, writes the plain
 * archive to the target and reports its entries as they arrive. setUp builds an in-memory zip of
 * three 1 MiB .dat entries and a 300-byte readme from seeded random bytes, recording each entry's
 * content and byte range. task wires callbacks that skip c.dat, collect registered names, record
 * each written entry's range, route a.dat and b.dat into ab.zip, collect rebuilt archives and set
 * finished. Tests compare these records with the ones taken in setUp, for an encoded zip, a plain
 * zip and a resumed encoded download.
 */
package com.meta.download.zip;

import static com.example.game.GameTestSupport.await;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.meta.android.mpg.mix.hash.FileHasher;
import com.meta.android.mpg.mix.zip.ZipParser;
import com.meta.stubs.FileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EncodedZipDownloadTaskTest {
    private static final String[] NAMES = {"a.dat", "b.dat", "c.dat", "readme.txt"};
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private FileServer server;
    private byte[] zip;
    private final Map<String, byte[]> contents = new HashMap<>();
    /**
     * Each entry's range, from the stream size before putNextEntry to the size after closeEntry.
     */
    private final Map<String, List<Long>> ranges = new HashMap<>();
    /**
     * These three fields are filled by task callbacks running on download threads, hence the
     * concurrent collections.
     */
    private final Map<String, List<Long>> written = new ConcurrentHashMap<>();
    private final Set<String> registered = ConcurrentHashMap.newKeySet();
    private final List<File> rebuilt = new CopyOnWriteArrayList<>();
    private volatile boolean finished;

    @Before
    public void setUp() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Random random = new Random(3);
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            long start = 0;
            for (String name : NAMES) {
                byte[] content = new byte[name.endsWith(".txt") ? 300 : 1 << 20];
                random.nextBytes(content);
                contents.put(name, content);
                out.putNextEntry(new ZipEntry(name));
                out.write(content);
                out.closeEntry();
                // Arguments are evaluated left to right, so the list holds the old start and then
                // the new size, which also becomes the next entry's start; a.dat starts at 0.
                ranges.put(name, Arrays.asList(start, start = bytes.size()));
            }
        }
        zip = bytes.toByteArray();
        server = FileServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The zip XORed by file offset with a key, then the key and the marker. */
    private byte[] encode(byte[] key) {
        // copyOf pads with zeros, leaving room for the key and marker copied in below. Byte i is
        // XORed with key[i % key.length]: with a 16-byte key, byte 17 uses key[1].
        byte[] encoded = Arrays.copyOf(zip, zip.length + key.length + ZipParser.ENCODED_MAGIC.length);
        for (int i = 0; i < zip.length; i++) {
            encoded[i] ^= key[i % key.length];
        }
        System.arraycopy(key, 0, encoded, zip.length, key.length);
        System.arraycopy(ZipParser.ENCODED_MAGIC, 0, encoded, zip.length + key.length, ZipParser.ENCODED_MAGIC.length);
        return encoded;
    }

    /** Wants every entry but c.dat; a.dat and b.dat are rebuilt into ab.zip. */
    private EncodedZipDownloadTask task(String url, File target, DownloadTaskTest.Done done) throws Exception {
        // The hash is of the plain zip, so on an encoded download it is checked against the
        // decoded bytes, not the bytes the server sent.
        String md5 = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(zip));
        File ab = new File(tmp.getRoot(), "ab.zip");
        return new EncodedZipDownloadTask(null, new URL(url), url, target, 0, 3, 256 << 10, 0, null,
                FileHasher.MD5, md5, null, null, 0, 0,
                name -> !name.equals("c.dat"), registered::addAll, name -> name.equals("c.dat") ? 0 : 1,
                (name, start, end) -> written.put(name, Arrays.asList(start, end)),
                name -> name.endsWith(".dat") && !name.equals("c.dat") ? ab : null, rebuilt::add,
                (actual, expected) -> { }, done, count -> { }, (total, current) -> { }, null, () -> finished = true, millis -> { });
    }


    @Test
    public void encodedZipDownloadsDecodedWithItsEntriesHandedOnAndRebuilt() throws Exception {
        byte[] key = new byte[16];
        new Random(5).nextBytes(key);
        File target = new File(tmp.getRoot(), "game.zip");
        DownloadTaskTest.Done done = new DownloadTaskTest.Done();
        task(server.put("/game.zip", encode(key)), target, done).start();
        assertTrue(done.await().success);
        assertArrayEquals(zip, Files.readAllBytes(target.toPath()));
        assertTrue(finished);
        assertEquals(new HashSet<>(Arrays.asList("a.dat", "b.dat", "readme.txt")), registered);
        // c.dat is excluded by the filter, so only three entries are registered and written, each
        // with the range recorded in setUp.
        assertEquals(3, written.size());
        for (String name : written.keySet()) {
            assertEquals(name, ranges.get(name), written.get(name));
        }
        // Only ab.zip is rebuilt, holding exactly a.dat and b.dat; readme.txt maps to null and
        // gets no rebuilt archive.
        assertEquals(Arrays.asList(new File(tmp.getRoot(), "ab.zip")), rebuilt);
        try (ZipFile ab = new ZipFile(rebuilt.get(0))) {
            assertEquals(2, ab.size());
            assertArrayEquals(contents.get("a.dat"), ab.getInputStream(ab.getEntry("a.dat")).readAllBytes());
            assertArrayEquals(contents.get("b.dat"), ab.getInputStream(ab.getEntry("b.dat")).readAllBytes());
        }
    }

    @Test
    public void plainZipDownloadsByteExact() throws Exception {
        File target = new File(tmp.getRoot(), "game.zip");
        DownloadTaskTest.Done done = new DownloadTaskTest.Done();
        // The same task reads an archive without the marker as plain, still checking it against
        // the zip's MD5.
        task(server.put("/game.zip", zip), target, done).start();
        assertTrue(done.await().success);
        assertArrayEquals(zip, Files.readAllBytes(target.toPath()));
        assertEquals(3, written.size());
        assertTrue(finished);
    }

    @Test
    public void resumedTaskDecodesWithTheKeyItSaved() throws Exception {
        String url = server.put("/game.zip", encode("0123456789abcdef".getBytes()));
        File target = new File(tmp.getRoot(), "game.zip");
        server.setDelay(20);
        DownloadTaskTest.Done first = new DownloadTaskTest.Done();
        EncodedZipDownloadTask task = task(url, target, first);
        task.start();
        // readme.txt is the last entry, so most of the data is saved when the interrupt comes. The
        // second task must decode the rest with the key the first one stored, sending fewer than
        // zip.length bytes.
        await(() -> written.containsKey("readme.txt"));
        task.interrupt();
        assertTrue(first.await().interrupted);

        server.setDelay(0);
        long before = server.bytesSent();
        DownloadTaskTest.Done second = new DownloadTaskTest.Done();
        task(url, target, second).start();
        assertTrue(second.await().success);
        assertArrayEquals(zip, Files.readAllBytes(target.toPath()));
        assertTrue(server.bytesSent() - before < zip.length);
    }
}
