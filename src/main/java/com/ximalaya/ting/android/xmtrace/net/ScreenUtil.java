/*
 * Keeps process-wide static state fed by activity lifecycle callbacks: the application context, a
 * weak reference to the latest activity, and a count of started activities. When that count moves
 * from 0 to 1 and back to 0, the foreground and background listeners fire. Nothing is tracked
 * until init runs; before that the getters return null or 0 and formatPx returns its input.
 */
package com.ximalaya.ting.android.xmtrace.net;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app as the tracer sees it: its context and screen, the activity on top, fore- and
 * background changes (from the activity lifecycle), and a worker thread for background jobs.
 */
public final class ScreenUtil {

    public interface AppStateListener {
        void onForeground();

        void onBackground();
    }

    private static Context context;
    private static WeakReference<Activity> topActivity;
    private static int startedActivities;
    private static boolean registered;
    /**
     * Copy-on-write, so a listener added while a notification loop runs is not seen by that loop
     * and does not disturb it.
     */
    private static final List<AppStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * One worker thread named xm_trace_worker, so tasks run one at a time in the order they were
     * given.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(r -> new Thread(r, "xm_trace_worker"));

    /** Starts watching the activity lifecycle; later calls do nothing. */
    public static synchronized void init(Context ctx) {
        if (ctx == null || registered) {
            return;
        }
        // The context is stored before the Application check, so it is kept even when registration
        // is skipped. registered then stays false, so a later call can try again.
        context = ctx.getApplicationContext();
        if (!(context instanceof Application)) {
            return;
        }
        registered = true;
        ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment: only the start that takes the count from 0 to 1 marks a return
                // to the foreground and fires onForeground.
                if (startedActivities++ == 0) {
                    topActivity = new WeakReference<>(activity);
                    for (AppStateListener listener : listeners) {
                        listener.onForeground();
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The > 0 guard keeps the count from going negative when a stop arrives for an
                // activity started before init registered these callbacks.
                if (startedActivities > 0 && --startedActivities == 0) {
                    for (AppStateListener listener : listeners) {
                        listener.onBackground();
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears the reference only if the destroyed activity is the one held, so
                // destroying an activity in the background leaves the top one in place.
                if (topActivity != null && topActivity.get() == activity) {
                    topActivity = null;
                }
            }
        });
    }

    public static void addAppStateListener(AppStateListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getTopActivity() {
        return topActivity == null ? null : topActivity.get();
    }

    public static Activity getCurrentActivity() {
        return getTopActivity();
    }

    public static int getScreenHeight() {
        return context == null ? 0 : context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Pixels in dp, rounded. */
    public static int formatPx(int px) {
        if (context == null) {
            return px;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Example: 100 px at density 3.0 gives 33.33, rounded to 33. A zero or negative density
        // returns px unchanged.
        return density <= 0 ? px : Math.round(px / density);
    }

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
