/*
 * Runs posted tasks one after another on a single lazily started background thread, logging each
 * post together with the caller's stack trace.
 */
package com.ximalaya.ting.android.xmplaysdk.video.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

public final class BackgroundRunner {
    public static Handler handler;
    private static HandlerThread handlerThread;

    public static void postBackground(Runnable runnable) {
        AppMethodBeat.i(41063);
        // The thread and handler are created on the first post and reused afterwards, so tasks run
        // in the order they were posted.
        if (handlerThread == null) {
            handlerThread = new HandlerThread("video_fetch_handle_thread");
            handlerThread.start();
        }
        if (handler == null) {
            handler = new Handler(handlerThread.getLooper());
        }
        Logger.log("cf_video", "postBackgroundRun\uff1a" + runnable + "________\n" + Log.getStackTraceString(new Throwable()));
        handler.post(runnable);
        AppMethodBeat.o(41063);
    }
}
