/*
 * Static helpers that turn a hex string into bytes, test whether text is blank (treating the
 * literal text "null" as blank), and render a byte count as a size with two decimals and a unit.
 * The methods share no state.
 */
package com.ximalaya.ting.android.openplatform.util;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class DataUtil {

    public static byte[] hexToBytes(String src) {
        AppMethodBeat.i(39978);
        // Two hex digits make one byte, so an odd trailing digit is dropped. For example, "1F"
        // gives digit 1 shifted left 4 (16) ORed with 15, which is 31, or 0x1F.
        byte[] res = new byte[src.length() / 2];
        for (int i = 0, j = 0, l = res.length; i < l; i++, j += 2) {
            res[i] = (byte) ((byte) (Character.digit(src.charAt(j), 16) & 0xff) << 4 | (byte) (Character.digit(src.charAt(j + 1), 16) & 0xff));
        }
        AppMethodBeat.o(39978);
        return res;
    }

    public static boolean isBlank(CharSequence str) {
        AppMethodBeat.i(39979);
        if (str == null) {
            AppMethodBeat.o(39979);
            return true;
        }
        int len = str.length();
        if (len == 0 || str.equals("null")) {// 空或者为null
            AppMethodBeat.o(39979);
            return true;
        }
        for (int i = 0; i < len; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                AppMethodBeat.o(39979);
                return false;
            }
        }
        AppMethodBeat.o(39979);
        return true;
    }

    public static String formatFileSize(double size) {
        AppMethodBeat.i(39980);
        String fileSizeString;
        double fsize;
        if (size < 1024) {
            fsize = size;
            fileSizeString = String.format("%.2f", fsize) + "B";
        } else if ((size /= 1024) < 1024) {
            fsize = size;
            fileSizeString = String.format("%.2f", fsize) + "KB";
        } else if ((size /= 1024) < 1024) {
            fsize = size;
            fileSizeString = String.format("%.2f", fsize) + "MB";
        } else {
            fsize = size /= 1024;
            fileSizeString = String.format("%.2f", fsize) + "G";
        }
        AppMethodBeat.o(39980);
        return fileSizeString;
    }
}
