/*
 * Forwards warning and debug messages to android.util.Log only when debug logging is on.
 */
package com.chuanglan.shanyan_sdk.util;

import android.util.Log;

import com.chuanglan.shanyan_sdk.SdkConfig;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * description: LogUtil.java
 */
public final class LogUtil {

    /**
     * Copied once, when the class initializes, so later changes to SdkConfig.debugEnabled are not
     * seen here.
     */
    private static boolean debugEnabled = SdkConfig.debugEnabled;

    // 警告
    public static void warn(String tag, String msg) {
        AppMethodBeat.i(37886);
        if (debugEnabled) {
            Log.w(tag, msg);
        }
        AppMethodBeat.o(37886);
    }

    public static void debug(String tag, String msg) {
        AppMethodBeat.i(37887);
        if (debugEnabled) {
            Log.d(tag, msg);
        }
        AppMethodBeat.o(37887);
    }


}
