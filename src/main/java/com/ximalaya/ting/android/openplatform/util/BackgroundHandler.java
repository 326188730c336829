/*
 * Hands out two shared Handlers: one lazily created on a single dedicated HandlerThread for work
 * off the main thread, and one bound to the main Looper. Every caller of getBackgroundHandler gets
 * the same Handler, so tasks posted to it run one at a time in posting order.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class BackgroundHandler {
    private static Handler backgroundHandler;

    public static Handler getBackgroundHandler() {
        AppMethodBeat.i(39959);
        // Checked again inside the lock so that two racing first callers create only one thread.
        // The thread must be started before getLooper, which waits until its Looper exists.
        if (backgroundHandler == null) {
            synchronized (Handler.class) {
                try {
                    if (backgroundHandler == null) {
                        HandlerThread mHandlerThread = new HandlerThread("background-handler-thread");
                        mHandlerThread.start();
                        backgroundHandler = new Handler(mHandlerThread.getLooper());
                    }
                } catch (Throwable th) {
                    AppMethodBeat.o(39959);
                    throw th;
                }
            }
        }
        Handler handler = backgroundHandler;
        AppMethodBeat.o(39959);
        return handler;
    }

    /**
     * The main Handler is built when this holder class is first initialised, which happens on the
     * first getMainHandler call.
     */
    public static final class MainHandlerHolder {
        private static final Handler mainHandler;

        static {
            AppMethodBeat.i(39956);
            mainHandler = new Handler(Looper.getMainLooper());
            AppMethodBeat.o(39956);
        }

        public static Handler getMainHandler() {
            return mainHandler;
        }
    }
}
