// Stand-in for Flutter's v1 io.flutter.view.FlutterNativeView (the engine is not served by any
// registry). It is the messenger: it keeps the handler each channel name gets, delivers the Dart
// side's calls to it and the replies back, and hands what the app sends to the DartListener.
// Host-facing members (tests, the start command): setDartListener, callFromDart, channelNames.
package io.flutter.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.DartListener;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;

public class FlutterNativeView implements BinaryMessenger {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private DartListener dartListener;
    private boolean destroyed;

    /**
     * Flutter's constructor sets up an engine and plugin registry from context; this stub ignores
     * context.
     */
    public FlutterNativeView(Context context) {
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        synchronized (handlers) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }
    }

    @Override
    public void send(Consumer<DartListener> message) {
        ensureMainThread();
        DartListener listener = dartListener;
        // Flutter's FlutterNativeView logs and drops a message sent while detached; here, with no
        // listener or after destroy, it is dropped without a log.
        if (listener != null && !destroyed) {
            message.accept(listener);
        }
    }

    /** Host side: whoever plays Dart gets what the app sends from now on (null: nobody). */
    public void setDartListener(DartListener listener) {
        this.dartListener = listener;
    }

    /**
     * Host side: the Dart side calls method on channel. The handler runs on the main thread (inline
     * when called there, posted otherwise); its one reply reaches reply on the main thread. No handler
     * for channel (or a destroyed view) answers notImplemented, as a missing plugin does in Flutter.
     * Event channels take the calls "listen" and "cancel" with the stream's arguments.
     */
    public void callFromDart(final String channel, final String method, final Object arguments,
                             final MethodChannel.Result reply) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> callFromDart(channel, method, arguments, reply));
            return;
        }
        MethodChannel.MethodCallHandler handler;
        synchronized (handlers) {
            handler = destroyed ? null : handlers.get(channel);
        }
        OneReply once = new OneReply(reply);
        if (handler == null) {
            once.notImplemented();
            return;
        }
        handler.onMethodCall(new MethodCall(method, arguments), once);
    }

    /** Host side: the channel names that have a handler now, sorted. */
    public Set<String> channelNames() {
        synchronized (handlers) {
            return Collections.unmodifiableSet(new TreeSet<>(handlers.keySet()));
        }
    }

    /** Ends the engine: later Dart calls find no handler and app messages go nowhere. */
    public void destroy() {
        synchronized (handlers) {
            destroyed = true;
            handlers.clear();
        }
    }

    static void ensureMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("Methods marked with @UiThread must be executed on the main thread. Current thread: "
                    + Thread.currentThread().getName());
        }
    }

    /** A reply that may be given once, on the main thread, as Flutter requires. */
    private static final class OneReply implements MethodChannel.Result {
        private final MethodChannel.Result target;
        private boolean done;

        OneReply(MethodChannel.Result target) {
            this.target = target;
        }

        private boolean submit() {
            ensureMainThread();
            if (done) {
                throw new IllegalStateException("Reply already submitted");
            }
            done = true;
            return target != null;
        }

        @Override
        public void success(Object result) {
            if (submit()) {
                target.success(result);
            }
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            if (submit()) {
                target.error(errorCode, errorMessage, errorDetails);
            }
        }

        @Override
        public void notImplemented() {
            if (submit()) {
                target.notImplemented();
            }
        }
    }
}
