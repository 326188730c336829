package com.ss.android.socialbase.appdownloader;

import android.app.Activity;

/**
 * Stand-in for the app-downloader SDK's display helpers (not in the repo, not on Maven Central).
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    /** Finishes the screen unless it is already finishing. */
    public static void safeFinish(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
