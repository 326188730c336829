/*
 * Decides when the whole app moves between foreground and background and tells every registered
 * AppStateListener. AppHelper registers it on the Application and adds listeners. The activity
 * callbacks keep an ordered activity list, a count of started activities and a count, zero or
 * below, of restarts pending after configuration changes. The first resume while in the background
 * reports foreground; a real stop that leaves the started count at zero or below reports
 * background.
 */
package com.ximalaya.ting.android.xmutil.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * Ordered by last creation, start or resume, with the most recent activity at the tail;
     * AppHelper clears it when it moves the tracker.
     */
    final LinkedList<Activity> activities;
    final List<AppStateListener> listeners;
    private int startedCount;
    /**
     * Drops by one for each stop caused by a configuration change and rises again on the next
     * start, so it never goes above zero.
     */
    private int configChangeCount;
    private boolean inBackground;

    public AppLifecycleTracker() {
        AppMethodBeat.i(36312);
        this.activities = new LinkedList<>();
        this.listeners = new CopyOnWriteArrayList<>();
        this.startedCount = 0;
        this.configChangeCount = 0;
        // Starting in the background makes the first resume report foreground with that activity's
        // intent.
        this.inBackground = true;
        AppMethodBeat.o(36312);
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        AppMethodBeat.i(36313);
        this.trackActivity(activity);
        AppMethodBeat.o(36313);
    }

    @Override
    public final void onActivityStarted(Activity activity) {
        AppMethodBeat.i(36314);
        // While in the background a start does not reorder the list; the resume that follows
        // tracks the activity.
        if (!this.inBackground) {
            this.trackActivity(activity);
        }

        // a start that follows a configuration change is not counted again
        if (this.configChangeCount < 0) {
            ++this.configChangeCount;
            AppMethodBeat.o(36314);
        } else {
            ++this.startedCount;
            AppMethodBeat.o(36314);
        }
    }

    @Override
    public final void onActivityResumed(Activity activity) {
        AppMethodBeat.i(36315);
        this.trackActivity(activity);
        if (this.inBackground) {
            this.inBackground = false;
            this.dispatchAppState(true, activity.getIntent());
        }

        AppMethodBeat.o(36315);
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
        AppMethodBeat.i(36316);
        // Example: when the only visible activity rotates, its stop moves configChangeCount from 0
        // to -1 and leaves startedCount at 1; the new instance's start brings configChangeCount
        // back to 0, so no background event fires.
        if (activity.isChangingConfigurations()) {
            --this.configChangeCount;
            AppMethodBeat.o(36316);
        } else {
            // Only activities still in the list lower the count; one already removed by
            // onActivityDestroyed does not.
            if (this.activities.contains(activity)) {
                --this.startedCount;
            }

            // This fires on every such stop, even when the app is already in the background.
            if (this.startedCount <= 0) {
                this.inBackground = true;
                this.dispatchAppState(false, activity.getIntent());
            }

            AppMethodBeat.o(36316);
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        AppMethodBeat.i(36317);
        this.activities.remove(activity);
        AppMethodBeat.o(36317);
    }

    private void dispatchAppState(boolean foreground, Intent intent) {
        AppMethodBeat.i(36318);
        if (this.listeners.isEmpty()) {
            AppMethodBeat.o(36318);
        } else {
            // CopyOnWriteArrayList iterates over a snapshot, so listeners added during a dispatch
            // are reached only on the next event.
            for (AppStateListener listener : this.listeners) {
                // a null entry ends the dispatch
                if (listener == null) {
                    AppMethodBeat.o(36318);
                    return;
                }

                if (foreground) {
                    listener.onForeground(intent);
                } else {
                    listener.onBackground(intent);
                }
            }

            AppMethodBeat.o(36318);
        }
    }

    private void trackActivity(Activity activity) {
        AppMethodBeat.i(36319);
        if (this.activities.contains(activity)) {
            // An activity that is already last stays where it is; any other known activity moves
            // to the tail.
            if (!this.activities.getLast().equals(activity)) {
                this.activities.remove(activity);
                this.activities.addLast(activity);
            }
        } else {
            this.activities.addLast(activity);
        }

        AppMethodBeat.o(36319);
    }
}
