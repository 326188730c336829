/*
 * run waits on lock until wakeUp sets reading, then calls initRecorder and, if it is still reading
 * and not stopped, readAudioData, and repeats. The reading and stopped flags are shared with
 * calling threads and are set under lock wherever a waiting run must be woken. threadListener gets
 * resume, pause and stop events on the calling thread and errors on the run thread.
 */
package com.ximalaya.android.sleepreport.record;

import com.ximalaya.android.sleepreport.record.a.RecordParams;
import com.ximalaya.android.sleepreport.record.listener.IThreadListener;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Recording loop: while woken it sets up the recorder from the queued tasks and reads audio;
 * onRecordStopped pauses it, stopRecording ends it.
 */
public abstract class BaseRecordThread extends Thread {

    public enum ThreadEvent {
        RECORD_RESUMED,
        RECORD_PAUSED,
        THREAD_STOPPED
    }

    public final Object lock = new Object();

    /**
     * A concurrent queue, so callers can enqueue parameters without holding lock.
     */
    public final Queue<RecordParams> taskQueue = new ConcurrentLinkedQueue<>();

    protected volatile boolean stopped = false;

    private volatile boolean reading = false;

    public IThreadListener threadListener;

    protected BaseRecordThread(String name) {
        super(name);
    }

    protected abstract void initRecorder();

    protected abstract void readAudioData();

    protected abstract void stopProcessing();

    @Override
    public void run() {
        while (!stopped) {
            synchronized (lock) {
                // Loops rather than waiting once, so spurious wakeups and swallowed interrupts
                // recheck both flags.
                while (!stopped && !reading) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        // checked again by the loop
                    }
                }
            }
            // A stop raised while waiting exits before the recorder is set up.
            if (stopped) {
                break;
            }
            try {
                initRecorder();
                if (reading && !stopped) {
                    readAudioData();
                }
            } catch (Exception e) {
                notifyError(e);
            }
        }
    }

    public void wakeUp() {
        synchronized (lock) {
            reading = true;
            lock.notifyAll();
        }
        sendEvent(ThreadEvent.RECORD_RESUMED);
    }

    public void onRecordStopped() {
        // Not under lock and with no notify: run only waits when reading is false, so this just
        // makes the next loop pass wait.
        reading = false;
        sendEvent(ThreadEvent.RECORD_PAUSED);
    }

    public void stopRecording() {
        synchronized (lock) {
            stopped = true;
            reading = false;
            lock.notifyAll();
        }
        stopProcessing();
        // Skips the join when run itself calls stop; otherwise it waits at most 1000 ms and
        // restores the interrupt flag if interrupted.
        if (Thread.currentThread() != this) {
            try {
                join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        sendEvent(ThreadEvent.THREAD_STOPPED);
    }

    /**
     * A failed recorder pauses reading until the next wakeUp.
     */
    protected void notifyError(Throwable throwable) {
        reading = false;
        throwable.printStackTrace();
        if (threadListener != null) {
            threadListener.onThreadError(this, throwable);
        }
    }

    private void sendEvent(ThreadEvent event) {
        if (threadListener != null) {
            threadListener.onThreadEvent(this, event);
        }
    }
}
