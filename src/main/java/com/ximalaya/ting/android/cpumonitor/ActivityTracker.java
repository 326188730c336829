/*
 * Counts started activities and keeps the foreground flag of the CpuSampler it was built with up
 * to date.
 */
package com.ximalaya.ting.android.cpumonitor;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    final CpuSampler sampler;

    ActivityTracker(CpuSampler cpuSampler) {
        this.sampler = cpuSampler;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    /**
     * A count that fell below zero is reset before adding, so a stop seen without its start does
     * not leave later counts one short: -1 becomes 0, then 1.
     */
    @Override
    public final void onActivityStarted(Activity activity) {
        if (this.sampler.startedActivityCount < 0) {
            this.sampler.startedActivityCount = 0;
        }
        this.sampler.startedActivityCount = this.sampler.startedActivityCount + 1;
    }

    /**
     * Only a resume sets the flag; a start alone changes just the count.
     */
    @Override
    public final void onActivityResumed(Activity activity) {
        if (!this.sampler.inForeground) {
            this.sampler.inForeground = true;
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    /**
     * Clears the foreground flag once the count reaches zero or less: with two started activities
     * the first stop leaves 1 and keeps the flag, and the second leaves 0 and clears it.
     */
    @Override
    public final void onActivityStopped(Activity activity) {
        this.sampler.startedActivityCount = this.sampler.startedActivityCount - 1;
        if (this.sampler.startedActivityCount <= 0) {
            this.sampler.inForeground = false;
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }
}
