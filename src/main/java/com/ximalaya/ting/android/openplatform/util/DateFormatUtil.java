/*
 * Formats an epoch-millisecond time with the caller's SimpleDateFormat pattern. It builds a new
 * formatter on every call, so no formatter is shared between threads.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;

public final class DateFormatUtil {
    @SuppressLint("SimpleDateFormat")
    static public String formatTime(long time, String format) {
        SimpleDateFormat mFormat = new SimpleDateFormat(format);
        return mFormat.format(time);
    }
}
