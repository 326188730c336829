/*
 * Process helpers that pass through to ProcessUtil: the process name, and the main-process check
 * that decides whether a module sets itself up.
 */
package com.ximalaya.ting.android.apmbase.util;

import android.content.Context;

public final class CacheSettings {
    private CacheSettings() {
    }

    public static String getProcessName(Context context) {
        return ProcessUtil.getProcessName(context);
    }

    /** Modules that keep per-app state set themselves up in the main process only. */
    public static boolean shouldInit(Context context) {
        return ProcessUtil.isMainProcess(context);
    }
}
