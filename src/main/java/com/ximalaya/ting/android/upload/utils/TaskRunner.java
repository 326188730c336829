/*
 * Posts runnables to a Handler bound to the main Looper, so they run on the main thread in posting
 * order.
 */
package com.ximalaya.ting.android.upload.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs upload completions on the main thread.
 */
public final class TaskRunner {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private TaskRunner() {
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
