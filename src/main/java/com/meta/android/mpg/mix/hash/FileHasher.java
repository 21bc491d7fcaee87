/*
 * Hashes length bytes of a file, starting at offset, with the named MessageDigest algorithm and
 * returns lowercase hex. Both I/O errors and an unknown algorithm surface as FileException.
 * StringDigest also uses hex.
 */
package com.meta.android.mpg.mix.hash;

import com.meta.p4n.a3.p4n_c2e_s4w.c4n.exception.FileException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes a part of a file, as lowercase hex.
 */
public class FileHasher {
    public static final FileHasher MD5 = new FileHasher("MD5");

    private final String algorithm;

    public FileHasher(String algorithm) {
        this.algorithm = algorithm;
    }

    public String hash(File file, long offset, long length) throws FileException {
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            // The file is read in 64 KiB chunks, so a range of 200 KiB takes four reads: 64, 64,
            // 64 and 8 KiB.
            byte[] buffer = new byte[64 * 1024];
            raf.seek(offset);
            while (length > 0) {
                // The min keeps the count within the buffer size, so the cast to int never
                // truncates.
                int n = raf.read(buffer, 0, (int) Math.min(buffer.length, length));
                if (n < 0) {
                    // A file shorter than offset plus length throws here rather than hashing part
                    // of the range.
                    throw new IOException("file ends " + length + " bytes early: " + file);
                }
                digest.update(buffer, 0, n);
                length -= n;
            }
            return hex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new FileException(e, 1L);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
