/*
 * Decides whether a context can still be used, unwrapping wrappers to reach an activity.
 */
package com.ximalaya.ting.android.xmutil;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Context checks.
 */
public class ContextUtil {
    /** False for null and for a finishing or destroyed activity (also behind wrappers). */
    public static boolean isValid(Context context) {
        Context c = context;
        // Stops at an Activity, which is itself a ContextWrapper, and at a null or
        // self-referencing base to avoid looping. Example: a ContextThemeWrapper over a finishing
        // Activity gives false, while an Application gives true.
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            Context base = ((ContextWrapper) c).getBaseContext();
            if (base == null || base == c) {
                break;
            }
            c = base;
        }
        if (c instanceof Activity) {
            Activity activity = (Activity) c;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }
}
