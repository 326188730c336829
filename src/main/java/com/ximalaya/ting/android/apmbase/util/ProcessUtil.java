/*
 * Process checks built on Utils.getProcessName.
 */
package com.ximalaya.ting.android.apmbase.util;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmuimonitorbase.util.Utils;

public final class ProcessUtil {
    private ProcessUtil() {
    }

    public static String getProcessName(Context context) {
        return Utils.getProcessName(context);
    }

    /** The main process is the one named after the package. */
    public static boolean isMainProcess(Context context) {
        // A null context is never the main process, and a null process name never equals the
        // package name.
        return context != null && TextUtils.equals(context.getPackageName(), getProcessName(context));
    }
}
