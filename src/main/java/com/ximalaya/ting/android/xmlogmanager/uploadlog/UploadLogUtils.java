/*
 * Static helpers for the log uploader. They gzip a payload behind a two-byte header, check
 * connectivity and the debuggable flag, and run simple string format checks. initDebuggable caches
 * the debuggable flag in a static field, so that field stays false until initDebuggable is called.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteOrder;
import java.util.zip.GZIPOutputStream;

public final class UploadLogUtils {

    static void initDebuggable(Context appContext) {
        AppMethodBeat.i(5917);
        debuggable = isDebuggable(appContext);
        AppMethodBeat.o(5917);
    }

    public static boolean debuggable = false;

    /**
     * Returns null for null or empty content. Otherwise the stream holds the two header bytes
     * followed by the content bytes in the given charset. If an IOException occurs, for instance
     * from an unknown charset name, the bytes written so far are returned.
     */
    public static byte[] gzipWithHeader(String content, short header, String charset) {
        AppMethodBeat.i(5918);
        if (content == null || content.length() == 0) {
            AppMethodBeat.o(5918);
            return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gyip;
        try {
            gyip = new GZIPOutputStream(out);
            gyip.write(shortToBytes(header));
            gyip.flush();
            gyip.write(content.getBytes(charset));
            gyip.flush();
            gyip.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] b = out.toByteArray();

        AppMethodBeat.o(5918);
        return b;
    }

    /**
     * Builds the little-endian form first, then reverses it when the native order is big-endian,
     * so the result follows native byte order. On a little-endian device, 0x0102 becomes {0x02,
     * 0x01}.
     */
    private static byte[] shortToBytes(short number) {
        AppMethodBeat.i(5919);
        byte[] byteNum = new byte[2];
        byteNum[0] = (byte) (number & 0xFF);
        byteNum[1] = (byte) ((number >> 8) & 0xFF);
        if (ByteOrder.nativeOrder() == ByteOrder.BIG_ENDIAN) {
            byte[] returnByteNum = new byte[2];
            for (int i = 0; i < byteNum.length; i++) {
                returnByteNum[i] = byteNum[byteNum.length - i - 1];
            }
            AppMethodBeat.o(5919);
            return returnByteNum;
        }
        AppMethodBeat.o(5919);
        return byteNum;
    }

    /**
     * A null context reports true. From API 23 (M) on, any active network counts as available.
     * Older versions also require that network to be connected or connecting. A missing service or
     * any exception reports false.
     */
    public static boolean isNetworkAvailable(Context context) {
        AppMethodBeat.i(5920);
        if (context == null) {
            AppMethodBeat.o(5920);
            return true;
        }

        try {
            ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
            if (connectivityManager == null) {
                AppMethodBeat.o(5920);
                return false;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (connectivityManager.getActiveNetwork() != null) {
                    AppMethodBeat.o(5920);
                    return true;
                } else {
                    AppMethodBeat.o(5920);
                    return false;
                }
            } else {
                NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isConnectedOrConnecting()) {
                    AppMethodBeat.o(5920);
                    return true;
                }
                AppMethodBeat.o(5920);
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(5920);
        return false;
    }

    /**
     * A null context throws inside the try, so the catch returns false.
     */
    public static boolean isDebuggable(Context context) {
        AppMethodBeat.i(5921);
        boolean debuggable = false;
        try {
            ApplicationInfo info = context.getApplicationInfo();
            debuggable = (0 != (info.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        } catch (Exception e) {
            AppMethodBeat.o(5921);
            return debuggable;
        }
        AppMethodBeat.o(5921);

        return debuggable;
    }
    /**
     * An empty string returns true, Character.isDigit also accepts non-ASCII digits, and a null
     * argument throws.
     */
    public static boolean isAllDigits(String str) {
        AppMethodBeat.i(5922);
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                AppMethodBeat.o(5922);
                return false;
            }
        }
        AppMethodBeat.o(5922);

        return true;
    }

    /**
     * 判断value是否是uuid的形式（仅按"-"分段数粗略判断）
     */
    public static boolean isUuidFormat(String value) {
        AppMethodBeat.i(5923);
        // split drops trailing empty pieces, so "a-b-c-d-e" passes while "a-b-c-d-" yields 4 and
        // fails.
        if (value.split("-").length != 5) {
            AppMethodBeat.o(5923);
            return false;
        }
        AppMethodBeat.o(5923);
        return true;
    }

}
