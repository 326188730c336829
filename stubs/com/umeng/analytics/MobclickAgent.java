// Stand-in for the Umeng analytics page-session agent (an outside service): counts resumed
// screens and adds up their foreground time in memory; nothing is sent anywhere.
package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
    private static final Map<String, Long> resumedAt = new HashMap<>();
    private static final Map<String, Long> foregroundMillis = new HashMap<>();

    public static synchronized void onResume(Context context) {
        resumedAt.put(context.getClass().getName(), SystemClock.elapsedRealtime());
    }

    public static synchronized void onPause(Context context) {
        String page = context.getClass().getName();
        Long start = resumedAt.remove(page);
        if (start != null) {
            Long total = foregroundMillis.get(page);
            foregroundMillis.put(page, (total == null ? 0L : total) + SystemClock.elapsedRealtime() - start);
        }
    }

    /** True while the page has been resumed and not yet paused. */
    public static synchronized boolean isResumed(Context context) {
        return resumedAt.containsKey(context.getClass().getName());
    }
}
