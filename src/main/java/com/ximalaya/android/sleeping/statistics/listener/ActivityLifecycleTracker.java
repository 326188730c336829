/*
 * Counts started activities: each start adds one and each stop removes one. isForeground is
 * recomputed from the count on every stop, so only the last stop clears it; the other callbacks do
 * nothing.
 */
package com.ximalaya.android.sleeping.statistics.listener;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Registered by MainApplication in the main process. isForeground is true while at least one of
 * the app's activities is started; the players read it to tell background playback.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public static volatile boolean isForeground;
    private int startedCount;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        isForeground = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The floor at zero keeps an unmatched stop from driving the count negative; with A and B
        // started (2), stopping A leaves 1 and isForeground stays true.
        if (startedCount > 0) {
            startedCount--;
        }
        isForeground = startedCount > 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
