/*
 * The String overload encodes text as UTF-8 and defers to the byte overload. That overload hashes
 * the bytes and spells each digest byte as two hex digits.
 */
package com.ximalaya.ting.android.xmutil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 as 32 lowercase hex characters; null when the input is null or hashing fails.
 */
public class Md5Util {
    public static String md5(String text) {
        return text == null ? null : md5(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String md5(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The & 0xf masks drop sign extension. Byte 0xAB (-85) shifts to -6, which masks
                // to 10 and gives "a"; the low nibble then gives "b".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
