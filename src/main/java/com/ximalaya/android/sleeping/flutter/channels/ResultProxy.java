/*
 * Wraps a Flutter method-call result so that only the first reply among success, error and
 * notImplemented reaches the delegate, and it arrives on the main thread. Each public method
 * builds a Runnable that calls the matching delegate method and hands it to post. post drops the
 * Runnable if a reply was already taken. Otherwise it runs it inline when already on the main
 * looper, or posts it to the supplied Handler.
 */
package com.ximalaya.android.sleeping.flutter.channels;

import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodChannel;

/**
 *  替换 flutter 自带 result，确保回调在 UI thread 执行，且只回调第一次的结果。
 */
public final class ResultProxy implements MethodChannel.Result {

    private MethodChannel.Result delegate;
    /**
     * Set by the first post call; later replies of any kind are dropped silently.
     */
    private volatile boolean dispatched = false;
    private Handler mainHandler;

    public ResultProxy(Handler mainHandler, MethodChannel.Result delegate) {
        this.mainHandler = mainHandler;
        this.delegate = delegate;
    }

    @Override
    public final void success(final Object result) {
        AppMethodBeat.i(735);
        post(new Runnable() {
            @Override
            public void run() {
                AppMethodBeat.i(1008);
                try {
                    delegate.success(result);
                } finally {
                    AppMethodBeat.o(1008);
                }
            }
        });
        AppMethodBeat.o(735);
    }

    @Override
    public final void error(final String errorCode, final String errorMessage, final Object errorDetails) {
        AppMethodBeat.i(736);
        post(new Runnable() {
            @Override
            public void run() {
                AppMethodBeat.i(1121);
                try {
                    delegate.error(errorCode, errorMessage, errorDetails);
                } finally {
                    AppMethodBeat.o(1121);
                }
            }
        });
        AppMethodBeat.o(736);
    }

    @Override
    public final void notImplemented() {
        AppMethodBeat.i(737);
        post(new Runnable() {
            @Override
            public void run() {
                AppMethodBeat.i(1096);
                try {
                    delegate.notImplemented();
                } finally {
                    AppMethodBeat.o(1096);
                }
            }
        });
        AppMethodBeat.o(737);
    }

    private void post(Runnable runnable) {
        AppMethodBeat.i(738);
        if (dispatched) {
            AppMethodBeat.o(738);
            return;
        }
        dispatched = true;
        // On the main thread the reply runs synchronously, so it is delivered before the calling
        // method returns.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
            AppMethodBeat.o(738);
            return;
        }
        // Off the main thread the reply is queued on mainHandler, whose looper decides where it
        // runs.
        mainHandler.post(runnable);
        AppMethodBeat.o(738);
    }
}
