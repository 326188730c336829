/*
 * A static switch for startup debug output: log() forwards to Log.d only while debuggable is true,
 * and turning it on writes one confirmation line.
 */
package com.ximalaya.ting.android.apm.startup;

import android.util.Log;

public final class DebugLog {
    public static boolean debuggable = false;

    public static boolean isDebuggable() {
        return debuggable;
    }

    public static void setDebuggable(boolean debuggable) {
        DebugLog.debuggable = debuggable;
        if (debuggable) {
            log(ApmStartUpModule.START_UP_MODULE_NAME, "SLog debuggable is open");
        }
    }

    public static void log(String tag, String message) {
        if (debuggable) {
            Log.d(tag, message);
        }
    }
}
