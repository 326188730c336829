/*
 * Keeps a stack of open main-thread methods in two parallel arrays, pushed by i and popped by o;
 * calls from any other thread are ignored. o finds the matching frame and measures its time. It
 * reports slow frames, with the frames below them, only after onStart and while a callback is set.
 * Listeners added to the singleton get activity class names from create and at.
 */
package com.ximalaya.ting.android.xmuimonitorbase.core;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import com.ximalaya.ting.android.xmuimonitorbase.listeners.IAppMethodBeatListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Method beats: the build puts {@link #i(int)} at the start and {@link #o(int)} at each exit of
 * the app's methods. On the main thread, while collection runs ({@link #onStart()}), a method
 * whose enter-to-exit time reaches {@link #EVIL_THRESHOLD_MS} is handed to
 * {@link #iEvilMethodDataCallBack} with the chain of open methods. Activity create and focus marks
 * ({@link #create(Activity)}, {@link #at(Activity, boolean)}) feed the start-up listeners.
 */
public final class AppMethodBeat {

    public interface IEvilMethodDataCallBack {
        void onEvilMethodData(String stack, int stackKey, long duration);
    }

    public static final long EVIL_THRESHOLD_MS = 700;
    /**
     * Frames deeper than this are counted in depth but not recorded, so only the first 256 levels
     * can be timed.
     */
    private static final int MAX_DEPTH = 256;

    /** Uptime of the first method beat: the application's attachBaseContext. */
    public static long attachBaseContextStartTime;
    /** Uptime at which the first activity is created, when Application.onCreate has ended. */
    public static long applicationOnCreateEndTime;
    /**
     * o reads this once into a local, so a callback cleared by another thread between the check
     * and the call is still the one used.
     */
    public static volatile IEvilMethodDataCallBack iEvilMethodDataCallBack;

    private static final AppMethodBeat INSTANCE = new AppMethodBeat();
    private static final Thread MAIN_THREAD = Looper.getMainLooper().getThread();
    private static volatile boolean started;

    private static final int[] methodIds = new int[MAX_DEPTH];
    private static final long[] enterTimes = new long[MAX_DEPTH];
    /**
     * Touched only on the main thread, because i and o return at once on any other thread.
     */
    private static int depth;

    private final Set<IAppMethodBeatListener> listeners = new CopyOnWriteArraySet<>();

    private AppMethodBeat() {
    }

    public static AppMethodBeat getInstance() {
        return INSTANCE;
    }

    public static void i(int methodId) {
        if (Thread.currentThread() != MAIN_THREAD) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (attachBaseContextStartTime == 0) {
            attachBaseContextStartTime = now;
        }
        if (depth < MAX_DEPTH) {
            methodIds[depth] = methodId;
            enterTimes[depth] = now;
        }
        depth++;
    }

    public static void o(int methodId) {
        if (Thread.currentThread() != MAIN_THREAD || depth == 0) {
            return;
        }
        // An exception may skip the o() of inner methods: close them along with this one.
        int index = Math.min(depth, MAX_DEPTH) - 1;
        // Scans down from the newest recorded frame for the exiting id. Example: after i(1), i(2),
        // i(3), method 3 throws and o(2) runs next. Index 2 holds 3 and index 1 holds 2, so both
        // frames close and depth becomes 1.
        while (index > 0 && methodIds[index] != methodId) {
            index--;
        }
        // Only index 0 can fail to match here. An exit with no matching recorded frame lowers
        // depth by one and reports nothing.
        if (methodIds[index] != methodId) {
            depth--;
            return;
        }
        long duration = SystemClock.uptimeMillis() - enterTimes[index];
        IEvilMethodDataCallBack callBack = iEvilMethodDataCallBack;
        // Example: a method entered at uptime 1000 and exited at 1750 took 750 ms, which is at or
        // above the 700 threshold, so it is reported.
        if (started && callBack != null && duration >= EVIL_THRESHOLD_MS) {
            StringBuilder stack = new StringBuilder();
            for (int k = 0; k <= index; k++) {
                // Each line is "position,methodId", from the outermost frame to the exiting one;
                // the exiting id also goes out as stackKey.
                stack.append(k).append(',').append(methodIds[k]).append('\n');
            }
            callBack.onEvilMethodData(stack.toString(), methodId, duration);
        }
        depth = index;
    }

    /** Called from each activity's onCreate. */
    public static void create(Activity activity) {
        // Only the first activity created sets this; later creates leave it unchanged.
        if (applicationOnCreateEndTime == 0) {
            applicationOnCreateEndTime = SystemClock.uptimeMillis();
        }
        String name = activity.getClass().getName();
        for (IAppMethodBeatListener listener : INSTANCE.listeners) {
            listener.onActivityOnCreate(name);
        }
    }

    /** Called from each activity's onWindowFocusChanged. */
    public static void at(Activity activity, boolean hasFocus) {
        if (!hasFocus) {
            return;
        }
        String name = activity.getClass().getName();
        for (IAppMethodBeatListener listener : INSTANCE.listeners) {
            listener.onActivityFocused(name);
        }
    }

    public void addListener(IAppMethodBeatListener listener) {
        listeners.add(listener);
    }

    public void onStart() {
        started = true;
    }

    public void onStop() {
        started = false;
    }
}
