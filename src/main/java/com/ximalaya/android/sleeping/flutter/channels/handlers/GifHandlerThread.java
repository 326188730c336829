/*
 * Lazily creates one background thread named "gif_handler" and hands out a Handler bound to its
 * looper, so posted work runs on that thread. Callers bracket work with lockThread and
 * unlockThread, which share one ReentrantLock.
 */
package com.ximalaya.android.sleeping.flutter.channels.handlers;

import android.os.Handler;
import android.os.HandlerThread;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.concurrent.locks.ReentrantLock;

public class GifHandlerThread extends HandlerThread {
    /**
     * volatile是Java虚拟机提供的轻量级的同步机制。但是它并不能保证互斥性和原子性。
     */
    private volatile static GifHandlerThread instance;

    private Handler handler;

    private ReentrantLock lock;

    private GifHandlerThread(){
        super("gif_handler");
        AppMethodBeat.i(985);
        lock = new ReentrantLock();
        AppMethodBeat.o(985);
    }

    /**
     * 双重检测锁实现单例
     */
    private static GifHandlerThread getInstance(){
        AppMethodBeat.i(984);
        if (instance == null){
            synchronized(GifHandlerThread.class) {
                if (instance == null){
                    GifHandlerThread thread = new GifHandlerThread();
                    // 必须也先start()
                    thread.start();
                    // getLooper blocks until the started thread has prepared its looper, so start
                    // must run before the Handler is built.
                    thread.handler = new Handler(thread.getLooper());
                    // The handler is assigned before this volatile write, so any thread that sees
                    // a non-null instance also sees its handler.
                    instance = thread;
                }
            }
        }
        GifHandlerThread gifHandlerThread = instance;
        AppMethodBeat.o(984);
        return gifHandlerThread;
    }

    public static Handler getHandler(){
        AppMethodBeat.i(986);
        Handler handler = getInstance().handler;
        AppMethodBeat.o(986);
        return handler;
    }

    public static void lockThread(){
        AppMethodBeat.i(987);
        getInstance().lock.lock();
        AppMethodBeat.o(987);
    }

    /**
     * This must run on the thread that called lockThread, once for each lockThread call. Otherwise
     * ReentrantLock.unlock throws IllegalMonitorStateException.
     */
    public static void unlockThread(){
        AppMethodBeat.i(988);
        getInstance().lock.unlock();
        AppMethodBeat.o(988);
    }
}
