/*
 * Lazily creates and caches two handlers: one on the main looper, and one on a background
 * HandlerThread named xm_evil_method_data. Both getters are synchronized, so each handler is
 * created once.
 */
package com.ximalaya.ting.android.xmuimonitorbase.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public final class XmHandlerThread {

    private static Handler defaultMainHandler;
    private static HandlerThread postEvilMethodThread;
    private static Handler postEvilMethodDataHandler;

    private XmHandlerThread() {
    }

    public static synchronized Handler getDefaultMainHandler() {
        if (defaultMainHandler == null) {
            defaultMainHandler = new Handler(Looper.getMainLooper());
        }
        return defaultMainHandler;
    }

    public static synchronized Handler getPostEvilMethodDataHandler() {
        if (postEvilMethodDataHandler == null) {
            postEvilMethodThread = new HandlerThread("xm_evil_method_data");
            // The thread is started before getLooper is called, because getLooper yields a looper
            // only for a started thread.
            postEvilMethodThread.start();
            postEvilMethodDataHandler = new Handler(postEvilMethodThread.getLooper());
        }
        return postEvilMethodDataHandler;
    }
}
