/*
 * Runs a task at once when called on the main thread, otherwise posts it to the given handler,
 * whose looper decides which thread runs it.
 */
package com.ximalaya.ting.android.hybridview.util;

import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class ThreadUtils {

    private static final String TAG = ThreadUtils.class.getSimpleName();

    public static void runOnMainThread(Runnable runnable, Handler handler) {
        AppMethodBeat.i(39046);
        if(Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            AppMethodBeat.o(39046);
        } else {
            handler.post(runnable);
            AppMethodBeat.o(39046);
        }
    }
}
