package com.ximalaya.ting.android.xmutil;

import android.util.Log;

/**
 * Older static log helper, same output as {@link Logger2}.
 */
public class Logger {
    public static void log(Object msg) {
        Logger2.log(msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
