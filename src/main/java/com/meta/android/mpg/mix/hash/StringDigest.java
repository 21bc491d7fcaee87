package com.meta.android.mpg.mix.hash;

import com.meta.android.mpg.mix.fD.Charsets;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests a string's UTF-8 bytes, as lowercase hex.
 */
public class StringDigest {
    public static final StringDigest DEFAULT = new StringDigest("MD5");

    private final String algorithm;

    public StringDigest(String algorithm) {
        this.algorithm = algorithm;
    }

    public String digest(String s) {
        try {
            return FileHasher.hex(MessageDigest.getInstance(algorithm).digest(s.getBytes(Charsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
