/*
 * Computes the MD5 digest of a file's content and renders it as a 32-character lowercase hex
 * string. Any failure, such as a missing file, is printed and turns into a null result instead of
 * an exception.
 */
package com.ximalaya.ting.android.hybridview.util;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

public final class Md5Utils {

    public static String computeMd5(File file) {
        AppMethodBeat.i(32286);
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            messagedigest.reset();

            FileInputStream in = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int length;
            // The file is streamed in 4096-byte chunks, so its size does not bound memory use.
            while((length = in.read(buffer, 0, 4096)) != -1) {
                messagedigest.update(buffer, 0, length);
            }
            in.close();
            String md5 = bytesToHex(messagedigest.digest());
            AppMethodBeat.o(32286);
            return md5;
        } catch (Exception e) {
            e.printStackTrace();
        }

        AppMethodBeat.o(32286);
        return null;
    }

    private static String bytesToHex(byte[] digest) {
        AppMethodBeat.i(32287);
        StringBuilder sb = new StringBuilder();
        String[] hex = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f" };
        for (int i = 0; i < digest.length; i++) {
            int current = digest[i];
            // Java bytes are signed, so negative values are shifted into 0..255 before being split
            // into two hex digits. Byte -1 becomes 255, giving high 15 and low 15, written as
            // "ff"; byte 10 gives "0a".
            if (current < 0) {
                current += 256;
            }
            int high = current >> 4;
            int low = current & 0xf;
            sb.append(hex[high] + hex[low]);
        }
        String ret = sb.toString();
        AppMethodBeat.o(32287);
        return ret;
    }

}
