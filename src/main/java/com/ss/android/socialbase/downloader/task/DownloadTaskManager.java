/*
 * Tracks downloads by id in a SparseArray of HttpCallback objects and carries out pause and cancel
 * requests on them. The public query and control methods lock on the DownloadTaskManager class
 * object, so all instances share one lock. cancelTask, pauseTask and getTaskIds first call
 * removeFinishedTasks() to drop callbacks whose alive flag is false. Pausing or cancelling sets
 * the run status and signals the callback's runnables; when it has none, it stops the connection
 * and applies the status directly. It then pulls the callback from its thread pool queue and
 * removes it from the map.
 */
package com.ss.android.socialbase.downloader.task;

import android.util.SparseArray;

import com.ss.android.socialbase.downloader.d.DownloadRunStatus;
import com.ss.android.socialbase.downloader.downloader.DownloadExecutors;
import com.ss.android.socialbase.downloader.model.DownloadTaskModel;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 下载任务管理中心
 */
public class DownloadTaskManager {
    public int taskCount;
    // Key为下载Id
    public volatile SparseArray<HttpCallback> tasks;

    public DownloadTaskManager() {
        AppMethodBeat.i(20655);
        this.taskCount = 0;
        this.tasks = new SparseArray<>();
        AppMethodBeat.o(20655);
    }

    /**
     * Keys are collected first and removed in a second pass, because removing while walking by
     * index could shift later entries and skip some. This method takes no lock; each caller shown
     * already holds the class lock.
     */
    public final void removeFinishedTasks() {
        AppMethodBeat.i(20656);
        try {
            int keyAt;
            List arrayList = new ArrayList();
            for (int i = 0; i < this.tasks.size(); i++) {
                keyAt = this.tasks.keyAt(i);
                if (!((HttpCallback) this.tasks.get(keyAt)).alive.get()) {
                    arrayList.add(Integer.valueOf(keyAt));
                }
            }
            for (int i = 0; i < arrayList.size(); i++) {
                try {
                    Integer num = (Integer) arrayList.get(i);
                    if (num != null) {
                        this.tasks.remove(num.intValue());
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
            AppMethodBeat.o(20656);
        } catch (Throwable th2) {
            th2.printStackTrace();
            AppMethodBeat.o(20656);
        }
    }

    public final boolean isRunning(int i) {
        boolean running;
        AppMethodBeat.i(20657);
        synchronized (DownloadTaskManager.class) {
            try {
                // A null or empty map answers false without a lookup.
                if (this.tasks == null || this.tasks.size() <= 0) {
                    AppMethodBeat.o(20657);
                    return false;
                }
                HttpCallback httpCallback = (HttpCallback) this.tasks.get(i);
                // A callback that is present but no longer alive counts as not running.
                if (httpCallback == null || !httpCallback.alive.get()) {
                    running = false;
                } else {
                    running = true;
                }
            } catch (Throwable th) {
                AppMethodBeat.o(20657);
                throw th;
            }
        }
        AppMethodBeat.o(20657);
        return running;
    }

    public final HttpCallback cancelTask(int i) {
        AppMethodBeat.i(20658);
        synchronized (DownloadTaskManager.class) {
            try {
                removeFinishedTasks();
                HttpCallback httpCallback = (HttpCallback) this.tasks.get(i);
                if (httpCallback != null) {
                    // The status is set before the runnables are cancelled. With neither runnable
                    // present, nothing would be signalled, so the branch below stops the
                    // connection and runs handleRunStatus() itself.
                    httpCallback.runStatus = DownloadRunStatus.RUN_STATUS_CANCELED;
                    if (httpCallback.downloadRunnable != null) {
                        httpCallback.downloadRunnable.cancel();
                    }
                    if (httpCallback.chunkRunnable != null) {
                        httpCallback.chunkRunnable.cancel();
                    }
                    if (httpCallback.downloadRunnable == null && httpCallback.chunkRunnable == null) {
                        httpCallback.stopConnection();
                        httpCallback.runStatus = DownloadRunStatus.RUN_STATUS_CANCELED;
                        httpCallback.handleRunStatus();
                    }
                    // The callback is released, dropped from the executor queue and removed from
                    // the map. It is then returned to the caller, while an unknown id returns
                    // null.
                    httpCallback.release();
                    removeFromExecutor(httpCallback);
                    this.tasks.remove(i);
                    AppMethodBeat.o(20658);
                    return httpCallback;
                }
                AppMethodBeat.o(20658);
                return null;
            } catch (Throwable th) {
                AppMethodBeat.o(20658);
                throw th;
            }
        }
    }

    public final void pauseTask(int i) {
        AppMethodBeat.i(20659);
        synchronized (DownloadTaskManager.class) {
            try {
                removeFinishedTasks();
                HttpCallback httpCallback = (HttpCallback) this.tasks.get(i);
                if (httpCallback != null) {
                    // Same sequence as cancelTask, but with the pause status; unlike cancel, pause
                    // does not call release().
                    httpCallback.runStatus = DownloadRunStatus.RUN_STATUS_PAUSE;
                    if (httpCallback.downloadRunnable != null) {
                        httpCallback.downloadRunnable.pause();
                    }
                    if (httpCallback.chunkRunnable != null) {
                        httpCallback.chunkRunnable.pause();
                    }
                    if (httpCallback.downloadRunnable == null && httpCallback.chunkRunnable == null) {
                        httpCallback.stopConnection();
                        httpCallback.runStatus = DownloadRunStatus.RUN_STATUS_PAUSE;
                        httpCallback.handleRunStatus();
                    }

                    try {
                        // Iterates over a clone, so the worker list can change during the loop
                        // without a ConcurrentModificationException. Errors while pausing workers
                        // are printed, and the pause still completes.
                        for (SegmentWorker segmentWorker : (ArrayList<SegmentWorker>) httpCallback.segmentWorkers.clone()) {
                            if (segmentWorker != null) {
                                segmentWorker.pause();
                            }
                        }
                    } catch (Throwable th) {
                        th.printStackTrace();

                    }
                    removeFromExecutor(httpCallback);
                    this.tasks.remove(i);
                }
            } catch (Throwable th2) {
                AppMethodBeat.o(20659);
                throw th2;
            }
        }
        AppMethodBeat.o(20659);
    }

    /**
     * Chooses the pool by the task's executor group: 3 uses the alternate executor, 4 the
     * secondary, and any other value or missing info the default. For example, a group-4 task is
     * removed from getSecondaryExecutor().
     */
    private static void removeFromExecutor(HttpCallback httpCallback) {
        AppMethodBeat.i(20660);
        if (httpCallback == null) {
            AppMethodBeat.o(20660);
            return;
        }
        try {
            ExecutorService executorService = DownloadExecutors.getDefaultExecutor();
            DownloadTaskModel downloadTaskModel = httpCallback.taskModel;
            if (!(downloadTaskModel == null || downloadTaskModel.downloadInfo == null)) {
                switch (downloadTaskModel.downloadInfo.getExecutorGroup()) {
                    case 3:
                        executorService = DownloadExecutors.getAlternateExecutor();
                        break;
                    case 4:
                        executorService = DownloadExecutors.getSecondaryExecutor();
                        break;
                    default:
                        break;
                }
            }
            if (executorService != null) {
                if (executorService instanceof ThreadPoolExecutor) {
                    ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) executorService;
                    // ThreadPoolExecutor.remove drops the runnable only while it is still waiting
                    // in the queue; a running one is unaffected, hence the optional interrupt
                    // below.
                    threadPoolExecutor.remove(httpCallback);
                    // pause_with_interrupt defaults to false; when true, cancel(true) on the
                    // stored future interrupts a running thread. Pools that are not a
                    // ThreadPoolExecutor are left untouched.
                    if (DownloadSettings.obtain(httpCallback.getDownloadId()).optBoolean("pause_with_interrupt", false) && httpCallback.future != null) {
                        httpCallback.future.cancel(true);
                    }
                }
            }
            AppMethodBeat.o(20660);
        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(20660);
        }
    }

    public final List<Integer> getTaskIds() {
        List<Integer> arrayList;
        AppMethodBeat.i(20661);
        synchronized (DownloadTaskManager.class) {
            try {
                removeFinishedTasks();
                arrayList = new ArrayList();
                for (int i = 0; i < this.tasks.size(); i++) {
                    // Reports getDownloadId() of each remaining callback rather than the array
                    // key, and skips null values.
                    HttpCallback httpCallback = (HttpCallback) this.tasks.get(this.tasks.keyAt(i));
                    if (httpCallback != null) {
                        arrayList.add(Integer.valueOf(httpCallback.getDownloadId()));
                    }
                }
            } catch (Throwable th) {
                AppMethodBeat.o(20661);
                throw th;
            }
        }
        AppMethodBeat.o(20661);
        return arrayList;
    }
}
