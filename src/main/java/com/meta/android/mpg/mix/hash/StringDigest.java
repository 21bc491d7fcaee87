/*
 * Hex MD5 of a string, from HashUtil's bytes and FileHasher's hex encoding; the 16 digest bytes
 * give 32 lowercase characters.
 */
package com.meta.android.mpg.mix.hash;

import com.meta.android.mpg.mix.common.hash.HashUtil;

/**
 * Digests a string's UTF-8 bytes (MD5, as HashUtil does), as lowercase hex.
 */
public class StringDigest {
    public static final StringDigest DEFAULT = new StringDigest();

    public String digest(String s) {
        return FileHasher.hex(HashUtil.hash(s));
    }
}
