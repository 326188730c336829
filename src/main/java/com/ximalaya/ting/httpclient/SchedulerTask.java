/*
 * Wraps a runnable so that it runs while holding its call's tag lock and is skipped once that call
 * is canceled.
 */
package com.ximalaya.ting.httpclient;

public class SchedulerTask implements Runnable {
    private final Runnable task;

    public final RequestCall call;

    public SchedulerTask(RequestCall call,Runnable task) {
        this.call = call;
        this.task = task;
    }

    @Override
    public void run() {
        // The schedulers lock on the same tag, so this check and the run never interleave with
        // their schedule or cancel.
        synchronized (call.tag) {
            if (call.canceled) {
                return;
            }
            task.run();
        }
    }
}
