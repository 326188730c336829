/*
 * Gives the current process name by passing straight to ProcessUtil.getProcessName.
 */
package com.ximalaya.ting.android.apmbase.util;

import android.content.Context;

public final class ApmUtil {
    private ApmUtil() {
    }

    public static String getProcessName(Context context) {
        return ProcessUtil.getProcessName(context);
    }
}
