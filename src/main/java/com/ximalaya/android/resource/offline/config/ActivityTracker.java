/*
 * Counts activities that have been created and not yet destroyed, as Android activity lifecycle
 * callbacks. It also asks the BundleManager singleton to refresh each time any activity resumes;
 * the other callbacks do nothing.
 */
package com.ximalaya.android.resource.offline.config;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ximalaya.android.resource.offline.core.BundleManager;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Number of activities created and not yet destroyed, as seen by these callbacks.
     */
    private int activityCount = 0;

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityCount++;
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        AppMethodBeat.i(1929);
        // Runs on every resume, so returning to the app or switching between activities triggers
        // the bundle refresh again.
        BundleManager.InstanceHolder.getInstance().refresh();
        AppMethodBeat.o(1929);
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        activityCount--;
        // Clamps at zero, so a destroy that has no matching create leaves 0 rather than -1. This
        // happens when the callbacks were registered after an activity already existed.
        if (activityCount < 0) {
            activityCount = 0;
        }
    }
}
