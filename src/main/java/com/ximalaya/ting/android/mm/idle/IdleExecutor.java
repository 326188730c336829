/*
 * Runs IdleTask work on a background pool of two threads, but starts each attempt only once the
 * main thread's message queue goes idle. An attempt adds a one-shot idle handler to the main
 * queue. When that handler fires, it schedules a RetryRunnable on the pool after a delay that
 * doubles with each attempt, and a RETRY result posts the next attempt back to the main thread.
 * SingletonHolder creates the single instance eagerly.
 */
package com.ximalaya.ting.android.mm.idle;

import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 在主线程空闲时按指数退避调度任务，任务返回 RETRY 时再次调度
 */
public final class IdleExecutor {
    final long timeoutMillis  = TimeUnit.SECONDS.toMillis(5);
    /**
     * This is the largest multiplier for which timeoutMillis times the factor still fits in a
     * long, and it caps the backoff so the delay cannot overflow.
     */
    final long maxBackoffFactor = Long.MAX_VALUE / timeoutMillis;
    public final ScheduledExecutorService executor;
    private final Handler mainHandler;


    public static final class SingletonHolder {
        private static IdleExecutor instance = new IdleExecutor();
        public static IdleExecutor getInstance() {
            return instance;
        }
    }

    private IdleExecutor() {
        mainHandler = new Handler(Looper.getMainLooper());
        executor = Executors.newScheduledThreadPool(2, new IdleThreadFactory());
    }

    public final void execute(IdleTask task) {
        // The idle handler goes on the calling thread's queue, so calls from other threads are
        // first posted to the main handler, where Looper.myQueue() is the main queue.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            scheduleIdleAttempt(task, 0, Integer.MAX_VALUE);
        } else {
            postAttempt(task, 0, Integer.MAX_VALUE);
        }
    }

    final void postAttempt(final IdleTask task, final int attempt, final int maxAttempts) {
        if (attempt > maxAttempts) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                scheduleIdleAttempt(task, attempt, maxAttempts);
            }
        });
    }

    final void scheduleIdleAttempt(final IdleTask task, final int attempt, final int maxAttempts) {
        if (attempt > maxAttempts) {
            return;
        }
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public final boolean queueIdle() {
                // The delay is 5000 ms times 2^attempt, capped: attempt 0 waits 5 s and attempt 3
                // waits 40 s.
                long backoff = (long) Math.min(Math.pow(2, attempt), maxBackoffFactor);
                long delayMillis = timeoutMillis * backoff;
                executor.schedule(new RetryRunnable(IdleExecutor.this, task, attempt, maxAttempts), delayMillis, TimeUnit.MILLISECONDS);
                // Returning false removes the handler after one idle pass, so each attempt is
                // scheduled only once.
                return false;
            }
        });
    }


    final class IdleThreadFactory implements ThreadFactory {
        private final AtomicInteger threadCounter;

        private IdleThreadFactory() {
            threadCounter = new AtomicInteger(0);
        }

        public final Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            thread.setName("idle-background-executor-" + this.threadCounter.getAndIncrement());
            return thread;
        }
    }
}
