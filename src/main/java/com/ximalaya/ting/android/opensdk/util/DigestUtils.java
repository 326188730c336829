/*
 * Turns a UTF-8 string into the lowercase hex text of its MD5 or SHA-1 digest. digest hashes the
 * bytes, and hex writes each byte as two characters.
 */
package com.ximalaya.ting.android.opensdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hex digests of UTF-8 strings.
 */
public class DigestUtils {

    public static String md5Hex(String data) {
        return hex(digest("MD5", data));
    }

    public static String sha1Hex(String data) {
        return hex(digest("SHA-1", data));
    }

    private static byte[] digest(String algorithm, String data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support MD5 and SHA-1, so this path is not expected;
            // wrapping it unchecked means callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The high nibble is masked after the shift because bytes are signed: for 0xFF, b >> 4
            // is -1, and & 0xf makes it 15, giving "ff".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
