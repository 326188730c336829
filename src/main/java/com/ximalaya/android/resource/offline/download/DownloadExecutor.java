/*
 * Runs download tasks one at a time on a single worker thread, taking them from a queue ordered by
 * PriorityComparator. Callers go through submit2. It records the caller's listener under the
 * provider's name, skips a provider whose task is already running, and otherwise submits a task
 * created by the provider with this executor as its listener. newTaskFor wraps each DownloadTask
 * in a TrackedFuture so that beforeExecute and afterExecute can keep runningTask pointing at the
 * task in progress. When a task completes, onDownloadComplete removes all listeners stored for
 * that bundle and calls each one once.
 */
package com.ximalaya.android.resource.offline.download;

import com.ximalaya.android.resource.offline.core.DownloadListener;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 下载线程池，综合考虑单包优先级和下载任务优先
 */
public final class DownloadExecutor extends ThreadPoolExecutor implements DownloadListener {

    /**
     * Keyed by provider name; every access synchronizes on the map itself, since callers of
     * submit2 and the worker thread both touch it.
     */
    private HashMap<String, Set<DownloadListener>> listenersByBundle;
    /**
     * Written by the worker thread in beforeExecute and afterExecute, and read without locking in
     * submit2.
     */
    private TrackedFuture runningTask;

    private DownloadExecutor() {
        // Core and maximum size of 1 make tasks run strictly one after another; the priority queue
        // is unbounded (11 is only its initial capacity), so submissions are not refused for lack
        // of room.
        super(1, 1, 0, TimeUnit.MILLISECONDS, new PriorityBlockingQueue<>(11, new PriorityComparator()));
        AppMethodBeat.i(2057);
        listenersByBundle = new HashMap<>();
        AppMethodBeat.o(2057);
    }

    /**
     * The holder class is initialized on first access, and JVM class initialization guarantees a
     * single instance across threads.
     */
    public static DownloadExecutor getInstance() {
        AppMethodBeat.i(2056);
        DownloadExecutor instance = InstanceHolder.INSTANCE;
        AppMethodBeat.o(2056);
        return instance;
    }

    private void registerListener(DownloadProvider downloadProvider, DownloadListener listener) {
        AppMethodBeat.i(2062);
        // A null provider or listener registers nothing.
        if (downloadProvider == null || listener == null) {
            AppMethodBeat.o(2062);
            return;
        }
        String bundle = downloadProvider.getName();
        synchronized (listenersByBundle) {
            // A HashSet means registering the same listener twice for one bundle still yields one
            // callback.
            Set<DownloadListener> listeners = listenersByBundle.get(bundle);
            if (listeners == null) {
                listeners = new HashSet<>();
                listenersByBundle.put(bundle, listeners);
            }
            listeners.add(listener);
        }
        AppMethodBeat.o(2062);
    }

    public void submit2(DownloadProvider provider, DownloadListener listener) {
        AppMethodBeat.i(2061);

        if (provider == null) {
            AppMethodBeat.o(2061);
            return;
        }

        registerListener(provider, listener);

        // Reads the field once so the null check and the comparison see the same task; only a
        // running task counts as a duplicate, while an equal task still waiting in the queue does
        // not.
        TrackedFuture running = runningTask;
        if (running != null && provider.equals(running.task.getItem())) {
            AppMethodBeat.o(2061);
            // The listener was already registered above, so it is still called when the running
            // task completes.
            return;
        }
        // The created task gets this executor, not the caller's listener, so completion fans out
        // through onDownloadComplete.
        submit(provider.createTask(this));
        AppMethodBeat.o(2061);
    }

    @Override
    public void onDownloadComplete(String bundle, boolean isSucceed, IntWrapper errorCode) {
        AppMethodBeat.i(2063);
        Set<DownloadListener> listeners;
        synchronized (listenersByBundle) {
            // Removing the set makes each listener fire at most once per completion; listeners
            // added afterwards wait for the next task of that bundle.
            listeners = listenersByBundle.remove(bundle);
        }
        if (listeners != null && listeners.size() > 0) {
            // Callbacks run outside the lock, on the thread that ran the task.
            for (DownloadListener listener : listeners) {
                listener.onDownloadComplete(bundle, isSucceed, errorCode);
            }
        }
        AppMethodBeat.o(2063);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t) {
        AppMethodBeat.i(2059);
        // Cleared after every task, failed ones included, so a later submit2 for the same provider
        // is no longer skipped.
        runningTask = null;
        super.afterExecute(r, t);
        AppMethodBeat.o(2059);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r) {
        AppMethodBeat.i(2058);
        super.beforeExecute(t, r);
        // Only tasks wrapped by newTaskFor are TrackedFuture; anything else clears the field.
        if (r instanceof TrackedFuture) {
            runningTask = (TrackedFuture) r;
        } else {
            runningTask = null;
        }
        AppMethodBeat.o(2058);
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {
        AppMethodBeat.i(2060);
        RunnableFuture<T> result = super.newTaskFor(callable);
        // Only Callable download tasks are wrapped; Runnables go through the other newTaskFor
        // overload and are never tracked.
        if (DownloadTask.class.isInstance(callable)) {
            DownloadTask downloadTask = (DownloadTask) callable;
            result = new TrackedFuture<>(result, downloadTask);
        }
        AppMethodBeat.o(2060);
        return result;
    }

    static final class InstanceHolder {
        private static final DownloadExecutor INSTANCE;

        static {
            AppMethodBeat.i(2048);
            INSTANCE = new DownloadExecutor();
            AppMethodBeat.o(2048);
        }
    }
}
