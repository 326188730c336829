/*
 * Offers many aliases for the same few calls. Each method picks a level (info, debug or error) and
 * a tag, then passes the message to android.util.Log.
 */
package com.ximalaya.ting.android.xmutil;

import android.util.Log;

/**
 * Static log helper used across the app: every call goes to the Android log under the given tag
 * ("Logger2" when none is given).
 */
public class Logger {
    private static final String TAG = "Logger2";

    public static void log(Object msg) {
        // A Throwable is logged at error level with its message and stack trace; any other object
        // is logged at info level by its string form.
        if (msg instanceof Throwable) {
            // String.valueOf turns a null message into the text "null" throughout, so Log is never
            // handed a null message.
            Log.e(TAG, String.valueOf(((Throwable) msg).getMessage()), (Throwable) msg);
        } else {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logWithTag(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void logMessage(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void logMessage(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void print(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void c(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void logError(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void logException(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    /** The caller's position as "Class.method(File:line)". */
    public static String getLineInfo() {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        // A trace shorter than two frames gives the empty string.
        if (trace.length < 2) {
            return "";
        }
        StackTraceElement caller = trace[1];
        return caller.getClassName() + "." + caller.getMethodName()
                + "(" + caller.getFileName() + ":" + caller.getLineNumber() + ")";
    }
}
