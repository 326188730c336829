/*
 * Runs submitted tasks one at a time, in submission order, on a single shared daemon thread named
 * upload_callback_thread.
 */
package com.ximalaya.ting.android.upload.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The thread upload results are handed on from, apart from the upload thread itself.
 */
public final class UploadThreads {
    /**
     * The thread is a daemon, so a pending task never keeps the process from exiting; this class
     * never shuts the executor down.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "upload_callback_thread");
        thread.setDaemon(true);
        return thread;
    });

    private UploadThreads() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
