/*
 * Holds two flags on one singleton. init marks it initialised and may only run on the main thread;
 * onStart marks it alive only once init has run.
 */
package com.ximalaya.ting.android.xmuimonitorbase.core;

import android.os.Looper;

/**
 * The main-thread monitor that the slow-method module starts beside {@link AppMethodBeat}: it is
 * initialised once on the main thread and then started and stopped.
 */
public final class UIThreadMonitor {

    private static final UIThreadMonitor MONITOR = new UIThreadMonitor();

    private boolean isInit;
    private volatile boolean isAlive;

    private UIThreadMonitor() {
    }

    public static UIThreadMonitor getMonitor() {
        return MONITOR;
    }

    public boolean isInit() {
        return isInit;
    }

    public void init() {
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            // Called from any other thread, init fails hard instead of returning, and isInit stays
            // false.
            throw new AssertionError("UIThreadMonitor must be initialised on the main thread");
        }
        isInit = true;
    }

    public void onStart() {
        if (isInit) {
            isAlive = true;
        }
    }

    public void onStop() {
        isAlive = false;
    }
}
