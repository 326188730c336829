/*
 * Lazily creates one background thread named "image_handler" and exposes a Handler on its looper
 * through getHandler, so posted work runs off the caller's thread. lockThread and unlockThread
 * share one ReentrantLock across all callers.
 */
package com.ximalaya.android.sleeping.flutter.channels.handlers;

import android.os.Handler;
import android.os.HandlerThread;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.concurrent.locks.ReentrantLock;

public class ImageHandlerThread extends HandlerThread {
    private volatile static ImageHandlerThread instance;

    private Handler handler;

    private ReentrantLock lock;

    private ImageHandlerThread() {
        super("image_handler");
        AppMethodBeat.i(1124);
        lock = new ReentrantLock();
        AppMethodBeat.o(1124);
    }

    private static ImageHandlerThread getInstance() {
        AppMethodBeat.i(1123);
        // The unsynchronized check skips locking once the instance exists. The second check inside
        // the lock stops two racing threads from each creating and starting a thread.
        if (instance == null) {
            synchronized (ImageHandlerThread.class) {
                if (instance == null) {
                    ImageHandlerThread thread = new ImageHandlerThread();
                    // 必须也先start()
                    thread.start();
                    thread.handler = new Handler(thread.getLooper());
                    instance = thread;
                }
            }
        }
        ImageHandlerThread imageHandlerThread = instance;
        AppMethodBeat.o(1123);
        return imageHandlerThread;
    }

    public static Handler getHandler() {
        AppMethodBeat.i(1125);
        Handler handler = getInstance().handler;
        AppMethodBeat.o(1125);
        return handler;
    }

    /**
     * The lock is reentrant, so the same thread may lock again, but each lockThread call needs its
     * own matching unlockThread.
     */
    public static void lockThread() {
        AppMethodBeat.i(1126);
        getInstance().lock.lock();
        AppMethodBeat.o(1126);
    }

    public static void unlockThread() {
        AppMethodBeat.i(1127);
        getInstance().lock.unlock();
        AppMethodBeat.o(1127);
    }
}
