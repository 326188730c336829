/*
 * Computes MD5 digests: digest hashes raw bytes, and md5 hashes a string's UTF-8 bytes and writes
 * the 16 result bytes as 32 lowercase hex characters.
 */
package com.ximalaya.ting.android.player;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as lowercase hex.
 */
public class MD5 {

    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5, so this unchecked wrap keeps callers free of
            // try blocks.
            throw new IllegalStateException(e);
        }
    }

    public static String md5(String text) {
        // Null text gives null rather than an exception.
        if (text == null) {
            return null;
        }
        byte[] bytes = digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
