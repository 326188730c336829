// Stand-in for Flutter's io.flutter.plugin.common.EventChannel (the engine is not served by any
// registry). The Dart side starts and stops the stream with the calls "listen" and "cancel" on the
// channel's name (FlutterNativeView#callFromDart); the sink hands events to the Dart side until the
// stream is cancelled or ended.
package io.flutter.plugin.common;

import android.util.Log;

public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    /**
     * Flutter also has a constructor taking a MethodCodec; this stub has only this one.
     */
    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new IncomingStreamRequestHandler(handler));
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }

    private final class IncomingStreamRequestHandler implements MethodChannel.MethodCallHandler {
        private final StreamHandler handler;
        private Sink activeSink;

        IncomingStreamRequestHandler(StreamHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onMethodCall(MethodCall call, MethodChannel.Result result) {
            if ("listen".equals(call.method)) {
                Sink sink = new Sink();
                if (activeSink != null) {
                    // A new listen replaces the running stream: the old one is cancelled first.
                    activeSink = null;
                    try {
                        handler.onCancel(null);
                    } catch (RuntimeException e) {
                        Log.e("EventChannel#" + name, "Failed to close existing event stream", e);
                    }
                }
                activeSink = sink;
                try {
                    handler.onListen(call.arguments, sink);
                    result.success(null);
                } catch (RuntimeException e) {
                    activeSink = null;
                    Log.e("EventChannel#" + name, "Failed to open event stream", e);
                    result.error("error", e.getMessage(), null);
                }
            } else if ("cancel".equals(call.method)) {
                if (activeSink == null) {
                    result.error("error", "No active stream to cancel", null);
                    return;
                }
                activeSink = null;
                try {
                    handler.onCancel(call.arguments);
                    result.success(null);
                } catch (RuntimeException e) {
                    Log.e("EventChannel#" + name, "Failed to close event stream", e);
                    result.error("error", e.getMessage(), null);
                }
            } else {
                result.notImplemented();
            }
        }

        private final class Sink implements EventSink {
            private boolean ended;

            private boolean live() {
                return !ended && activeSink == this;
            }

            @Override
            public void success(final Object event) {
                if (live()) {
                    messenger.send(dart -> dart.onEvent(name, event));
                }
            }

            @Override
            public void error(final String errorCode, final String errorMessage, final Object errorDetails) {
                if (live()) {
                    messenger.send(dart -> dart.onEventError(name, errorCode, errorMessage, errorDetails));
                }
            }

            @Override
            public void endOfStream() {
                if (live()) {
                    ended = true;
                    messenger.send(dart -> dart.onEndOfStream(name));
                }
            }
        }
    }
}
