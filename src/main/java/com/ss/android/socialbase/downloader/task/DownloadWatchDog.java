/*
 * Owns one background HandlerThread named DownloadWatchDog, started the first time LooperHolder is
 * touched. getLooper() hands its looper to other components. Each instance wraps a Handler on that
 * looper and runs DelayedTask objects in a self-rescheduling loop: sendDelayed queues a message,
 * and handleMessage asks the task for its next delay and queues it again while that delay is
 * positive. quit() detaches the handler and clears its queue, which ends every loop of that
 * instance while the shared thread keeps running.
 */
package com.ss.android.socialbase.downloader.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class DownloadWatchDog implements Handler.Callback {
    /**
     * volatile so a quit() from another thread is seen by the loop. Each method copies the field
     * to a local once, so a concurrent quit cannot null it mid-use.
     */
    private volatile Handler handler;

    public interface DelayedTask {
        long getDelay();
    }

    static final class LooperHolder {
        private static final Looper looper;

        static {
            AppMethodBeat.i(26879);
            HandlerThread handlerThread = new HandlerThread("DownloadWatchDog");
            handlerThread.start();
            // Class loading runs this once, so every caller shares the same thread and looper.
            looper = handlerThread.getLooper();
            AppMethodBeat.o(26879);
        }
    }

    public static Looper getLooper() {
        AppMethodBeat.i(20623);
        Looper looper = LooperHolder.looper;
        AppMethodBeat.o(20623);
        return looper;
    }

    public DownloadWatchDog() {
        AppMethodBeat.i(20624);
        this.handler = new Handler(LooperHolder.looper, this);
        AppMethodBeat.o(20624);
    }

    public final void sendDelayed(DelayedTask delayedTask, long delayMillis) {
        AppMethodBeat.i(20625);
        Handler handler = this.handler;
        if (handler == null) {
            AppMethodBeat.o(20625);
            return;
        }
        Message obtain = Message.obtain();
        // what 0 is the only message kind handleMessage acts on.
        obtain.what = 0;
        obtain.obj = delayedTask;
        handler.sendMessageDelayed(obtain, delayMillis);
        AppMethodBeat.o(20625);
    }

    public final void quit() {
        AppMethodBeat.i(20626);
        Handler handler = this.handler;
        if (handler == null) {
            AppMethodBeat.o(20626);
            return;
        }
        // The field is cleared before the queue is emptied, so later sendDelayed calls, including
        // reschedules from a message already being handled, return early.
        this.handler = null;
        handler.removeCallbacksAndMessages(null);
        AppMethodBeat.o(20626);
    }

    @Override
    public final boolean handleMessage(Message message) {
        AppMethodBeat.i(20627);
        if (message.what == 0) {
            try {
                DelayedTask delayedTask = (DelayedTask) message.obj;
                // Example: getDelay() returning 500 requeues the task 500 ms later, while 0 or a
                // negative value ends its loop.
                long delay = delayedTask.getDelay();
                if (delay > 0) {
                    sendDelayed(delayedTask, delay);
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }
        AppMethodBeat.o(20627);
        // Returning true for every message means the Handler's own handleMessage is never called.
        return true;
    }
}
