/*
 * Worker loop for SerialExecutor that drains its queue and then clears the executor's worker
 * reference, so the next execute call starts a fresh thread.
 */
package com.alipay.apmobilesecuritysdk.config;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

final class TaskRunner implements Runnable {
    final SerialExecutor owner;

    TaskRunner(SerialExecutor serialExecutor) {
        this.owner = serialExecutor;
    }

    @Override
    public final void run() {
        AppMethodBeat.i(269);
        try {
            // Priority 0 is Android's default thread priority.
            android.os.Process.setThreadPriority(0);
            while (true) {
                Runnable r;
                // take the next task, or give up the worker, under the lock execute holds
                synchronized (this.owner) {
                    // The empty check and the clearing of workerThread happen under the same lock
                    // execute uses, so a task added after this check always finds no worker and
                    // starts a new one.
                    if (this.owner.taskQueue.isEmpty()) {
                        this.owner.workerThread = null;
                        break;
                    }
                    r = (Runnable) this.owner.taskQueue.get(0);
                    this.owner.taskQueue.remove(0);
                }
                // Null entries are skipped; a task runs outside the lock so execute is not blocked
                // while it works.
                if (r != null) {
                    r.run();
                }
            }
        } catch (Exception e) {
        } finally {
            synchronized (this.owner) {
                // An Exception from a task ends the loop with workerThread still set; this clears
                // it, but only if it still names this thread, so a newer worker is not forgotten.
                if (this.owner.workerThread == Thread.currentThread()) {
                    this.owner.workerThread = null;
                }
            }
            AppMethodBeat.o(269);
        }
    }
}
