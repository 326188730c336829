/*
 * Stand-in for the Walle channel reader's APK-path lookup (outside library, not served).
 * Gives the path of the installed APK file.
 */
package com.meituan.android.walle;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public final class g {
    private g() {
    }

    /** Path of the APK the app runs from, or null when it is not known. */
    public static String a(Context context) {
        if (context == null) {
            return null;
        }
        ApplicationInfo info = context.getApplicationInfo();
        return info == null ? null : info.sourceDir;
    }
}
