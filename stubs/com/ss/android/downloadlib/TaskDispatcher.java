package com.ss.android.downloadlib;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the ad-download SDK's task dispatcher (not in the repo, not on Maven Central):
 * runs tasks in order on one background thread, or at once on the caller when not asked for the
 * background.
 */
public final class TaskDispatcher {
    private static final TaskDispatcher INSTANCE = new TaskDispatcher();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "ad-download-dispatcher");
        thread.setDaemon(true);
        return thread;
    });

    private TaskDispatcher() {
    }

    public static TaskDispatcher getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task, boolean background) {
        if (background) {
            executor.execute(task);
        } else {
            task.run();
        }
    }
}
