/*
 * cipher builds a fresh Cipher on every call, so encrypt and decrypt share no state. Both use AES
 * in ECB mode with PKCS5 padding, so decrypt can only recover what encrypt produced from the same
 * key string.
 */
package com.ximalaya.ting.android.xmtrace.net;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts upload payloads and decrypts downloaded config files: AES with a 128-bit key derived
 * (MD5) from the key string the caller gives.
 */
public final class CryptoUtil {

    private static Cipher cipher(int mode, String key) throws Exception {
        // A null key is hashed as the empty string, so null and "" give the same AES key.
        byte[] digest = MessageDigest.getInstance("MD5").digest((key == null ? "" : key).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(digest, "AES"));
        return cipher;
    }

    /** The UTF-8 text encrypted, or null when it cannot be. */
    public static byte[] encrypt(String text, String key) {
        if (text == null) {
            return null;
        }
        try {
            // PKCS5 padding always adds 1 to 16 bytes: a 5-byte text encrypts to 16 bytes and a
            // 16-byte text to 32.
            return cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The bytes decrypted; throws when they were not encrypted with this key. */
    public static byte[] decrypt(byte[] data, String key) throws Exception {
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
    }
}
