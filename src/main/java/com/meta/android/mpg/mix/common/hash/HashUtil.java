/*
 * Computes MD5 digests of strings as raw bytes; StringDigest turns them into hex.
 */
package com.meta.android.mpg.mix.common.hash;

import com.meta.android.mpg.mix.fD.Charsets;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtil {
    private HashUtil() {
    }

    /** MD5 of the string's UTF-8 bytes. */
    public static byte[] hash(String s) {
        try {
            return MessageDigest.getInstance("MD5").digest(s.getBytes(Charsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so a missing one is rethrown as an unchecked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
