/*
 * Dispatcher.deliver passes each callback task to schedule, which decides where it runs.
 */
package com.ximalaya.ting.httpclient;

/**
 * Runs a call's task somewhere (a thread pool, the main thread) and cancels it again; see
 * TaskSchedulers.
 */
public interface TaskScheduler {
    void schedule(SchedulerTask task);

    void cancel(SchedulerTask task);
}
