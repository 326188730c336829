/*
 * Holds a single process-wide ConcurrentSet reporter, created lazily from the first Context passed
 * to getInstance.
 */
package com.bytedance.tea.crash.anr;

import android.content.Context;

public class AnrManager {
    private static volatile AnrManager instance = null;
    public final ConcurrentSet reporter;

    public static AnrManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AnrManager.class) {
                // Rechecked under the lock so two racing callers cannot build two instances; any
                // later Context is ignored.
                if (instance == null) {
                    instance = new AnrManager(context);
                }
            }
        }
        return instance;
    }

    private AnrManager(Context paramContext) {
        reporter = new ConcurrentSet(paramContext);
    }
}
