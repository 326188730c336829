/*
 * Gives static access to the process Application, a main-thread Handler and a lazily started
 * worker thread, and keeps the shared AppLifecycleTracker registered on the cached Application.
 * The static initializer builds the main Handler and the tracker before any method runs.
 * getApplication returns the cached instance, or on a miss looks it up through findApplication,
 * starts the worker thread once and registers the tracker. The worker thread therefore exists only
 * after some getApplication call has missed the cache.
 */
package com.ximalaya.ting.android.xmutil.lifecycle;

import android.annotation.SuppressLint;
import android.app.Application;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.lang.reflect.Method;

public final class AppHelper {
    @SuppressLint({"StaticFieldLeak"})
    private static Application application;
    /**
     * Null until getApplication first misses the cache; runOnWorkerThread depends on it.
     */
    private static Handler workerHandler;
    private static Handler mainHandler;
    private static AppLifecycleTracker lifecycleTracker;
    private static float density;

    public AppHelper() {
    }

    public static Application getApplication() {
        AppMethodBeat.i(36320);
        if (application != null) {
            AppMethodBeat.o(36320);
            return application;
        } else {
            // findApplication throws NullPointerException instead of returning null, so a failed
            // lookup leaves every field unchanged.
            Application currentApplication = findApplication();
            if (workerHandler == null) {
                HandlerThread configThread = new HandlerThread("xmutil_thread_in_xmhelper");
                configThread.setPriority(10);
                // The thread is started before getLooper because getLooper returns null for a
                // thread that is not alive.
                configThread.start();
                workerHandler = new Handler(configThread.getLooper());
            }

            if (application == null) {
                if (currentApplication == null) {
                    application = findApplication();
                } else {
                    application = currentApplication;
                }

                // Registration happens only when the cache was empty, so the tracker is not added
                // twice to the same Application.
                application.registerActivityLifecycleCallbacks(lifecycleTracker);
            } else if (currentApplication != null && currentApplication.getClass() != application.getClass()) {
                // Switching to an Application of another class detaches the tracker and drops
                // activities recorded under the old one before registering on the new one.
                application.unregisterActivityLifecycleCallbacks(lifecycleTracker);
                lifecycleTracker.activities.clear();
                application = currentApplication;
                currentApplication.registerActivityLifecycleCallbacks(lifecycleTracker);
            }

            AppMethodBeat.o(36320);
            return currentApplication;
        }
    }

    // reads the application through ActivityThread by reflection
    private static Application findApplication() {
        AppMethodBeat.i(36321);

        try {
            Application result = null;
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method method = activityThread.getMethod("currentActivityThread");
            Object currentActivityThread = method.invoke((Object)null);
            method = activityThread.getMethod("getApplication");
            Object app = method.invoke(currentActivityThread);
            if (app == null) {
                NullPointerException e = new NullPointerException("u should init first");
                AppMethodBeat.o(36321);
                throw e;
            } else {
                result = (Application)app;
                AppMethodBeat.o(36321);
                return result;
            }
        } catch (Exception e) {
            Logger.log("XmAppHelper", e.getMessage());
            NullPointerException nullPointerException = new NullPointerException("u should init first");
            AppMethodBeat.o(36321);
            throw nullPointerException;
        }
    }

    public static void addAppStateListener(AppStateListener listener) {
        AppMethodBeat.i(36322);
        lifecycleTracker.listeners.add(listener);
        AppMethodBeat.o(36322);
    }

    public static void runOnMainThread(Runnable action) {
        AppMethodBeat.i(36323);
        // On the main looper the action runs inline and completes before this returns; otherwise
        // it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
            AppMethodBeat.o(36323);
        } else {
            mainHandler.post(action);
            AppMethodBeat.o(36323);
        }
    }

    public static void runOnWorkerThread(Runnable action) {
        AppMethodBeat.i(36324);
        // Before the worker thread exists the action is dropped, not queued.
        if (workerHandler != null) {
            workerHandler.post(action);
        }

        AppMethodBeat.o(36324);
    }

    static {
        AppMethodBeat.i(36325);
        mainHandler = new Handler(Looper.getMainLooper());
        lifecycleTracker = new AppLifecycleTracker();
        density = 0.0F;
        AppMethodBeat.o(36325);
    }
}
