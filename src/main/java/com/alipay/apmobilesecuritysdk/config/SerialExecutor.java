/*
 * Runs submitted Runnables one at a time, in submission order, on a single background thread that
 * starts on demand. A shared instance is built in the static initializer, and the public
 * constructor allows separate executors, each with its own queue and worker. taskQueue and
 * workerThread are guarded by the executor's own monitor, which TaskRunner also locks when it
 * takes tasks or retires the worker.
 */
package com.alipay.apmobilesecuritysdk.config;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.LinkedList;

public final class SerialExecutor {
    private static SerialExecutor instance;
    LinkedList<Runnable> taskQueue;
    Thread workerThread;

    static {
        AppMethodBeat.i(276);
        instance = new SerialExecutor();
        AppMethodBeat.o(276);
    }

    public SerialExecutor() {
        AppMethodBeat.i(274);
        this.workerThread = null;
        this.taskQueue = new LinkedList<>();
        AppMethodBeat.o(274);
    }

    public static SerialExecutor getInstance() {
        return instance;
    }

    public final synchronized void execute(Runnable r) {
        AppMethodBeat.i(275);
        this.taskQueue.add(r);
        if (this.workerThread == null) {
            // A worker is started only when none is recorded; otherwise the running worker picks
            // the task up from the queue.
            this.workerThread = new Thread(new TaskRunner(this));
            this.workerThread.start();
        }
        AppMethodBeat.o(275);
    }
}
