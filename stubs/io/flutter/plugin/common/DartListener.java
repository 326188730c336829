// Stand-in support for Flutter's engine (not served by any registry): the host-facing view of what the
// app sends to Dart. Whoever plays the Dart side (tests, the start command) sets one on
// io.flutter.view.FlutterNativeView#setDartListener. All calls arrive on the main thread.
package io.flutter.plugin.common;

import android.view.MotionEvent;

public interface DartListener {
    /** MethodChannel#invokeMethod(method, arguments) on channel. */
    default void onInvokeMethod(String channel, MethodCall call) {
    }

    /** EventChannel.EventSink#success(event) on channel. */
    default void onEvent(String channel, Object event) {
    }

    /** EventChannel.EventSink#error(...) on channel. */
    default void onEventError(String channel, String errorCode, String errorMessage, Object errorDetails) {
    }

    /** EventChannel.EventSink#endOfStream() on channel. */
    default void onEndOfStream(String channel) {
    }

    /** A touch handed to Flutter's touch processor (a copy; the listener may keep it). */
    default void onPointerEvent(MotionEvent event) {
    }
}
