/*
 * A single instance, registered on the Application by init, counts started activities and passes
 * lifecycle events on to the listeners in its public set. The count rising from 0 to 1 in
 * onActivityStarted marks the app coming to the front, and falling back to 0 in onActivityStopped
 * marks it leaving. Saved-state and destroyed events are received but not passed on.
 */
package com.ximalaya.ting.android.apm.trace;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands the app's activity lifecycle to the trace modules, and tells them when the app comes to
 * the front (first activity started) or goes to the background (last activity stopped).
 */
public final class TraceModuleManager implements Application.ActivityLifecycleCallbacks {

    public interface TraceModuleListener {
        void onActivityCreated(Activity activity);

        void onActivityStarted(Activity activity);

        void onActivityResume(Activity activity);

        void onActivityPause(Activity activity);

        void onFront(Activity activity);

        void onBackground(Activity activity);

        void onChange(Activity activity, Fragment fragment);
    }

    private static final TraceModuleManager INSTANCE = new TraceModuleManager();
    /**
     * The application the callbacks were last registered on; a repeat init with the same one does
     * nothing.
     */
    private static Application registeredWith;

    /**
     * Copy-on-write, so listeners can be added or removed while an event is being delivered
     * without breaking the loop.
     */
    public final Set<TraceModuleListener> listeners = new CopyOnWriteArraySet<>();
    private int startedCount;

    private TraceModuleManager() {
    }

    public static TraceModuleManager getInstance() {
        return INSTANCE;
    }

    /** Registers for the application's activity lifecycle, once per application. */
    public static synchronized void init(Application application) {
        if (application != null && application != registeredWith) {
            application.registerActivityLifecycleCallbacks(INSTANCE);
            registeredWith = application;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        for (TraceModuleListener listener : listeners) {
            listener.onActivityCreated(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        for (TraceModuleListener listener : listeners) {
            listener.onActivityStarted(activity);
            // Each listener gets onActivityStarted before onFront, both for the same activity.
            if (startedCount == 1) {
                listener.onFront(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (TraceModuleListener listener : listeners) {
            listener.onActivityResume(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (TraceModuleListener listener : listeners) {
            listener.onActivityPause(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The count never goes below zero, for example when a stop arrives for an activity that
        // started before registration.
        if (startedCount > 0) {
            startedCount--;
        }
        // At zero, onBackground is sent on every stop, including one that arrives when the count
        // was already zero.
        if (startedCount == 0) {
            for (TraceModuleListener listener : listeners) {
                listener.onBackground(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
