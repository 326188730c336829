/*
 * Runs tasks on a shared pool of four worker threads, created on first use and created again if it
 * has been shut down. Both methods lock on the class, so a task is not handed to an executor while
 * it is being replaced.
 */
package com.ximalaya.ting.android.hybridview.util;

import android.util.Log;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadPool {

    private static ExecutorService executor;

    private static synchronized void ensureExecutor() {
        AppMethodBeat.i(32275);
        if(executor == null || executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(4);
        }
        AppMethodBeat.o(32275);
    }

    public static synchronized void execute(Runnable runnable) {
        AppMethodBeat.i(32276);
        Log.i("ThreadPool", "execute:" + runnable.getClass().getName());
        ensureExecutor();
        executor.execute(runnable);
        AppMethodBeat.o(32276);
    }

}
