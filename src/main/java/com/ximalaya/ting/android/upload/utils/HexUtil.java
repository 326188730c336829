/*
 * Converts bytes to lower-case hex, two characters per byte, high nibble first.
 */
package com.ximalaya.ting.android.upload.utils;

public final class HexUtil {
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    private HexUtil() {
    }

    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            // A null array gives an empty string.
            return "";
        }
        char[] out = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // The mask after the shift undoes sign extension: byte -1 shifts to -1, and & 0xf
            // gives 15, so the byte becomes "ff".
            out[i * 2] = DIGITS[(bytes[i] >> 4) & 0xf];
            out[i * 2 + 1] = DIGITS[bytes[i] & 0xf];
        }
        return new String(out);
    }
}
