/*
 * Drives BaseDownloadTask2 runs through a pool of two threads, preferring one shared instance.
 * addTask gates entry by the task's status and runningTasks, then marks the task and hands it to
 * the pool. Pause and cancel only call stop, and for cancel onCancel, on the task, so the run ends
 * itself. onTaskFinished later removes the task from runningTasks and calls its onFinish.
 * runningTasks is shared between callers and pool threads, and each access to it here holds its
 * lock.
 */
package com.ximalaya.ting.android.openplatform.manager.c;

import android.content.Context;

import com.ximalaya.ting.android.routeservice.ServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs BaseDownloadTask2 file downloads on a small pool. Registered as the DownloadTaskListener
 * service (OpenPlatform); its callers use that interface as start (onTaskEnd), pause
 * (onTaskComplete) and cancel (onTaskFailed). The tasks report back through the onTask* hooks.
 */
public class DownloadManager implements DownloadTaskListener {
    /**
     * volatile makes the double-checked creation below publish a fully built instance to other
     * threads.
     */
    private static volatile DownloadManager instance;

    /** Tasks whose run has started and not yet finished. */
    final List<Runnable> runningTasks = new ArrayList<>();
    /**
     * At most two tasks run at once; further ones wait in the executor's queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    /** The registered service instance when there is one, so tasks and callers share it. */
    public static DownloadManager getInstance() {
        // Looked up on every call, so once a DownloadManager is registered as the service it is
        // returned instead of the fallback instance.
        Object service = ServiceManager.Holder.getInstance().getService(DownloadTaskListener.class);
        if (service instanceof DownloadManager) {
            return (DownloadManager) service;
        }
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context context) {
    }

    /**
     * Queues the task unless it is already queued or running. A task that has completed is run
     * again only when restart is true.
     */
    public void addTask(BaseDownloadTask2 task, boolean restart) {
        if (task == null) {
            return;
        }
        synchronized (runningTasks) {
            // addTask sets status 1 before execute, so a second call for the same task returns
            // here instead of submitting it twice.
            if (task.status == 1 || runningTasks.contains(task)) {
                return;
            }
        }
        // Example: status 3 with restart false returns with the task unchanged; with restart true
        // it is reset and run again.
        if (task.status == 3 && !restart) {
            return;
        }
        // Both fields are written before execute, so the run on the pool thread sees them.
        task.status = 1;
        task.stopped = false;
        executor.execute(task);
    }

    /** Start: (re)queues the task. */
    @Override
    public void onTaskEnd(BaseDownloadTask2 task, boolean restart) {
        addTask(task, restart);
    }

    /** Pause: stops the task; the run ends as paused. */
    @Override
    public void onTaskComplete(BaseDownloadTask2 task) {
        // A null task is ignored.
        if (task != null) {
            task.stop();
        }
    }

    /** Cancel, and the end of a failed run: stops the task and tells it. */
    @Override
    public void onTaskFailed(BaseDownloadTask2 task) {
        if (task == null) {
            return;
        }
        // stop comes before onCancel, so onCancel runs on a task already told to stop.
        task.stop();
        task.onCancel();
    }

    /**
     * These hooks are no-ops; calls to them change nothing here.
     */
    void onTaskStarted() {
    }

    void onTaskProgress() {
    }

    void onTaskPaused() {
    }

    void onTaskCompleted() {
    }

    void onTaskFinished(BaseDownloadTask2 task) {
        synchronized (runningTasks) {
            runningTasks.remove(task);
        }
        // onFinish runs after the lock is released, so it never holds runningTasks.
        task.onFinish();
    }
}
