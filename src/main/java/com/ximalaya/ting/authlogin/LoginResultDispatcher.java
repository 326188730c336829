/*
 * Hashes the given bytes with MD5 and spells the 16-byte digest as 32 lowercase hex digits, high
 * nibble first. When MD5 is unavailable the result is an empty string.
 */
package com.ximalaya.ting.authlogin;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest of signing certificates, as the lowercase hex MD5 that AuthSignatureUtil compares.
 */
final class LoginResultDispatcher {
    private LoginResultDispatcher() {
    }

    static String digestHex(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking with 0xf after the shift drops the sign bits, so byte -1 (0xff) becomes
                // "ff" rather than a negative digit.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
