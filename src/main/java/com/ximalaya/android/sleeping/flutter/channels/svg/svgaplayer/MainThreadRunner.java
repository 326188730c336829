/*
 * Runs a Runnable on the Android main thread: it runs inline when the caller is already on it, and
 * otherwise it is posted to one shared main-looper Handler and runs later.
 */
package com.ximalaya.android.sleeping.flutter.channels.svg.svgaplayer;

import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class MainThreadRunner {

    public static void runOnMainThread(Runnable runnable) {
        AppMethodBeat.i(1775);
        // myLooper is null on threads without a looper, and such callers take the post path.
        if (Looper.myLooper() != null && Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MainHandlerHolder.mainHandler.post(runnable);
        }
        AppMethodBeat.o(1775);
    }

    /**
     * The nested holder's static initializer runs only on first access, so the Handler is created
     * once, on the first post.
     */
    static final class MainHandlerHolder {
        private static Handler mainHandler;

        static {
            AppMethodBeat.i(1332);
            mainHandler = new Handler(Looper.getMainLooper());
            AppMethodBeat.o(1332);
        }
    }
}
