/*
 * Computes lowercase hexadecimal MD5 digests, either of an in-memory byte array or of a file read
 * in 4096-byte chunks. Both paths pass the 16-byte digest to toHex, which builds the string two
 * characters per byte through byteToHex. Failures are caught and reported as a null result instead
 * of an exception.
 */
package com.ximalaya.ting.android.openplatform.util;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public final class Md5Util {
    /**
     * Any exception raised while digesting is caught, so the method returns null rather than
     * throwing.
     */
    public static String md5(byte[] data) {
        AppMethodBeat.i(40938);
        String result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(data);
            result = toHex(messageDigest.digest());
        } catch (Exception e) {
        }
        AppMethodBeat.o(40938);
        return result;
    }

    public static String md5File(File file) {
        AppMethodBeat.i(40939);
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            FileInputStream fis = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            while (true) {
                // Only a partial final read is fed with its real length, so stale bytes left in
                // the buffer from an earlier pass are never hashed.
                int len = fis.read(buffer, 0, 4096);
                if (len == -1) {
                    break;
                }
                messageDigest.update(buffer, 0, len);
            }
            fis.close();
            String toHex = toHex(messageDigest.digest());
            AppMethodBeat.o(40939);
            return toHex;
        } catch (Exception ex) {
            // A missing or unreadable file ends here, printing the trace and returning null.
            ex.printStackTrace();
            AppMethodBeat.o(40939);
            return null;
        }
    }

    private static String toHex(byte[] rawData) {
        AppMethodBeat.i(40940);
        StringBuilder hexString = new StringBuilder();
        // Each byte adds exactly two characters, so a 16-byte MD5 digest always becomes 32
        // characters.
        for (int i = 0; i < rawData.length; i++) {
            hexString.append(byteToHex(rawData[i]));
        }
        String hex = hexString.toString();
        AppMethodBeat.o(40940);
        return hex;
    }

    private static String byteToHex(byte b) {
        AppMethodBeat.i(40941);
        String[] hexDigit = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f"};
        // Java bytes are signed, so adding 256 maps -128..-1 onto 128..255; for example, byte -1
        // becomes 255, giving d1 15 and d2 15, so the result is "ff".
        int n = b;
        if (n < 0) {
            n = n + 256;
        }
        int d1 = n / 16;
        int d2 = n % 16;
        String str = hexDigit[d1] + hexDigit[d2];
        AppMethodBeat.o(40941);
        return str;
    }
}
