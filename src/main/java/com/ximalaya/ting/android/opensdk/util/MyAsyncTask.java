/*
 * Runs background work on two static pools shared by the whole process. A fixed pool serves
 * AsyncTask subclasses started with myexec and plain Runnables, and an unbounded cached pool
 * serves high-priority Runnables. Both pools take threads from one factory, so thread names count
 * up across them.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * AsyncTask run on the SDK's own thread pool (myexec), and a place to run plain Runnables off the
 * calling thread (execute).
 */
public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /**
     * Numbers threads across both pools.
     */
    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "MyAsyncTask #" + THREAD_COUNT.incrementAndGet());
            // Daemon threads don't keep the VM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    };

    /**
     * Between two and four threads: 8 cores gives min(8,4)=4, and 1 core gives max(2,1)=2. Extra
     * work waits in the pool's unbounded queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(
            Math.max(2, Math.min(Runtime.getRuntime().availableProcessors(), 4)), THREAD_FACTORY);

    /** Runs tasks that must not wait behind the queued ones. */
    private static final ExecutorService HIGH_PRIORITY_EXECUTOR = Executors.newCachedThreadPool(THREAD_FACTORY);

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> myexec(Params... params) {
        return executeOnExecutor(EXECUTOR, params);
    }

    public static void execute(Runnable runnable) {
        execute(runnable, false);
    }

    public static void execute(Runnable runnable, boolean highPriority) {
        // A null runnable is dropped quietly; passing it to the pool would throw.
        if (runnable == null) {
            return;
        }
        (highPriority ? HIGH_PRIORITY_EXECUTOR : EXECUTOR).execute(runnable);
    }
}
