/*
 * Wraps a Flutter EventChannel so native code can push events through this object, with every
 * delivery moved onto the main thread. The constructor registers this object as the stream
 * handler. onListen stores the Flutter sink and onCancel clears it, so events sent while nobody
 * listens are dropped when they run. success, error and endOfStream each pass a Runnable to
 * postToMain, which runs it inline on the main looper or posts it to a main-looper Handler.
 */
package com.ximalaya.android.sleeping.flutter.channels;

import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * 一个 EventChannel 的原生端包装，所有事件都在主线程发给 EventSink。
 */
public class XMEventChannel implements EventChannel.EventSink, EventChannel.StreamHandler {

    /* nullable */
    private EventChannel.EventSink sink;

    private Handler mainHandler;

    private EventChannel channel;

    public XMEventChannel(PluginRegistry.Registrar registrar, String channelId) {
        super();
        AppMethodBeat.i(1034);
        channel = new EventChannel(registrar.messenger(), channelId);
        channel.setStreamHandler(this);
        // Bound explicitly to the main looper, unlike a no-argument Handler, so posts reach the
        // main thread whichever thread calls in.
        mainHandler = new Handler(Looper.getMainLooper());
        AppMethodBeat.o(1034);
    }

    @Override
    public void onListen(Object o, EventChannel.EventSink eventSink) {
        this.sink = eventSink;
    }

    @Override
    public void onCancel(Object o) {
        this.sink = null;
    }

    @Override
    public final void success(final Object event) {
        AppMethodBeat.i(1035);
        postToMain(new Runnable() {
            @Override
            public void run() {
                AppMethodBeat.i(1400);
                try {
                    // The null check happens when the Runnable runs, not when success was called,
                    // so an event queued before a cancel is discarded.
                    if (sink != null) {
                        sink.success(event);
                    }
                } finally {
                    AppMethodBeat.o(1400);
                }
            }
        });
        AppMethodBeat.o(1035);
    }

    @Override
    public final void error(final String errorCode, final String errorMessage, final Object errorDetails) {
        AppMethodBeat.i(1036);
        postToMain(new Runnable() {
            @Override
            public void run() {
                AppMethodBeat.i(870);
                try {
                    if (sink != null) {
                        sink.error(errorCode, errorMessage, errorDetails);
                    }
                } finally {
                    AppMethodBeat.o(870);
                }
            }
        });
        AppMethodBeat.o(1036);
    }

    @Override
    public final void endOfStream() {
        AppMethodBeat.i(1037);
        postToMain(new Runnable() {
            @Override
            public void run() {
                AppMethodBeat.i(883);
                try {
                    if (sink != null) {
                        sink.endOfStream();
                    }
                    // After endOfStream the channel has no stream handler, so a later listen from
                    // Flutter does not reach this object and subsequent events find a null sink.
                    channel.setStreamHandler(null); // 解绑 stream handler
                    sink = null;
                } finally {
                    AppMethodBeat.o(883);
                }
            }
        });
        AppMethodBeat.o(1037);
    }

    private void postToMain(Runnable runnable) {
        AppMethodBeat.i(1038);
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
            AppMethodBeat.o(1038);
            return;
        }
        mainHandler.post(runnable);
        AppMethodBeat.o(1038);
    }
}
