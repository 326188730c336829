/*
 * Delegates to the basic java.util.Base64 encoder; a null array gives null and an empty one gives
 * "", e.g. {1, 2, 3} gives "AQID".
 */
package com.ximalaya.ting.android.opensdk.httputil.util;

/**
 * Base64 text of bytes (standard alphabet, padded, one line).
 */
public class BASE64Encoder {
    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
