/*
 * Provides two shared schedulers for SchedulerTask. One runs tasks on background pool threads, and
 * the other runs them on the Android main thread. Both lock on the call's tag while scheduling or
 * canceling. SchedulerTask.run takes that same lock, so scheduling, canceling and running tasks of
 * one call never overlap.
 */
package com.ximalaya.ting.httpclient;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class TaskSchedulers {

    public static final class ExecutorScheduler {
        public static final TaskScheduler instance = new TaskScheduler() {
            // There are no core threads, the maximum is unbounded and the queue is a
            // SynchronousQueue. Each submit therefore hands off to an idle thread or starts a new
            // one, and idle threads end after 10 seconds.
            ExecutorService executor = new ThreadPoolExecutor(
                    0, Integer.MAX_VALUE, 10, TimeUnit.SECONDS, new SynchronousQueue<Runnable>()
            );
            // Futures are grouped by call tag so that cancel can interrupt every task of a call.
            // Weak keys let an entry go once nothing else references its tag.
            WeakHashMap<Object, ArrayList<Future>> futures = new WeakHashMap<>();

            @Override
            public final void schedule(SchedulerTask task) {
                synchronized (task.call.tag) {
                    // A canceled call gets no new work, so no future is recorded for it.
                    if (!task.call.canceled) {
                        Future future = executor.submit(task);
                        ArrayList<Future> futureList = futures.get(task.call.tag);
                        if (futureList == null) {
                            futureList = new ArrayList<>();
                            futures.put(task.call.tag, futureList);
                        }
                        futureList.add(future);
                    }
                }
            }

            @Override
            public final void cancel(SchedulerTask task) {
                // Cancels, with interruption, every future recorded under this task's tag, not
                // only this task's, and then drops the list. A later schedule for that tag starts
                // a new list.
                synchronized (task.call.tag) {
                    ArrayList<Future> futureList = futures.get(task.call.tag);
                    if (futureList != null) {
                        for (Future future : futureList) {
                            future.cancel(true);
                        }
                    }
                    futures.remove(task.call.tag);
                }
            }
        };
    }

    public static final class HandlerScheduler {
        public static final TaskScheduler instance = new TaskScheduler() {
            Handler handler = new Handler(Looper.getMainLooper());

            @Override
            public final void schedule(SchedulerTask task) {
                synchronized (task.call.tag) {
                    if (!task.call.canceled) {
                        // On the main thread the task runs at once, synchronously, while the tag
                        // lock is held. SchedulerTask.run re-enters that lock, which Java monitors
                        // allow.
                        if (Looper.myLooper() == Looper.getMainLooper()) {
                            task.run();
                            return;
                        }
                        // The task becomes the message callback, so the main looper runs it. The
                        // tag is also carried in obj.
                        Message message = Message.obtain(handler, task);
                        message.obj = task.call.tag;
                        handler.sendMessage(message);
                    }
                }
            }

            @Override
            public final void cancel(SchedulerTask task) {
                synchronized (task.call.tag) {
                    // Removes only a pending message whose callback is this exact task. A task
                    // that is already running or was run inline is not affected.
                    handler.removeCallbacks(task);
                }
            }
        };
    }
}
