/*
 * Writes error and debug messages to the Android log under one fixed tag, but only when
 * ResourceEnv.isDebug() is true; otherwise every call does nothing.
 */
package com.ximalaya.android.resource.offline.utils;

import android.util.Log;

import com.ximalaya.android.resource.offline.config.ResourceEnv;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class OfflineLog {

    private static final String TAG = "xmOffline";

    public static void error(String message) {
        AppMethodBeat.i(2016);
        if (ResourceEnv.isDebug()) {
            Log.e(TAG, message);
        }
        AppMethodBeat.o(2016);
    }

    /**
     * The throwable goes to Log.e so its stack trace is printed along with the message.
     */
    public static void error(String message, Throwable tr) {
        AppMethodBeat.i(2018);
        if (ResourceEnv.isDebug()) {
            Log.e(TAG, message, tr);
        }
        AppMethodBeat.o(2018);
    }

    public static void debug(String message) {
        AppMethodBeat.i(2017);
        if (ResourceEnv.isDebug()) {
            Log.d(TAG, message);
        }
        AppMethodBeat.o(2017);
    }
}
