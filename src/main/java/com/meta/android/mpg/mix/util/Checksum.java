/*
 * Builds the SHA-256 digest of the fields joined by "|" and compares two digests.
 */
package com.meta.android.mpg.mix.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The checksum of a host's answer: SHA-256 of "version|package|appKey|sessionId".
 */
public final class Checksum {
    private Checksum() {
    }

    public static byte[] compute(int version, String pkg, String appKey, String sessionId) {
        try {
            // Example: 2, "a.b", "k", "s" hashes "2|a.b|k|s". A null string enters as the text
            // "null".
            return MessageDigest.getInstance("SHA-256").digest(
                    (version + "|" + pkg + "|" + appKey + "|" + sessionId).getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Compares in constant time; false when either is missing.
     */
    public static boolean verify(byte[] a, byte[] b) {
        return a != null && b != null && MessageDigest.isEqual(a, b);
    }
}
