/*
 * Computes an MD5 hex digest of a string and AES/CBC/PKCS5Padding encryption of a byte array. Both
 * methods catch their failures and return a fixed value instead of throwing: "" for md5 and null
 * for aesEncrypt.
 */
package com.chuanglan.shanyan_sdk.util;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * description: MD5 摘要与 AES 加密
 */
public final class CryptoUtils {

    public static String md5(String string) {
        AppMethodBeat.i(38582);
        // Null, empty and whitespace-only strings return "" without hashing, following
        // StringUtils.isEmpty.
        if (StringUtils.isEmpty(string)) {
            AppMethodBeat.o(38582);
            return "";
        }
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Masking with 0xff makes a byte of -1 print as "ff" rather than "ffffffff", and
                // the zero pad turns 0x0a into "0a", so the 16 digest bytes always give 32
                // characters.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            AppMethodBeat.o(38582);
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(38582);
        return "";
    }

    public static byte[] aesEncrypt(byte[] src, String key, String vi) {
        AppMethodBeat.i(38583);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // Key and IV bytes use the default charset. AES needs a 16, 24 or 32 byte key and CBC
            // needs a 16 byte IV; other lengths make init throw, which leads to the null return.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"),
                    new IvParameterSpec(vi.getBytes()));
            byte[] encrypted = cipher.doFinal(src);
            AppMethodBeat.o(38583);
            return encrypted;
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(38583);
        return null;
    }
}
