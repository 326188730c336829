// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger (the engine is not served by any
// registry). No bytes cross here: channels hand the messenger their handler per channel name, and the
// messenger hands what the app sends to whoever plays the Dart side (a DartListener).
package io.flutter.plugin.common;

import java.util.function.Consumer;

/**
 * Flutter's setMessageHandler takes a BinaryMessageHandler, not a MethodCallHandler.
 */
public interface BinaryMessenger {
    /** Keeps handler as the receiver of the calls the Dart side makes on channel; null removes it. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Hands one message from the app to the Dart side. Main thread only, as in Flutter. */
    void send(Consumer<DartListener> message);
}
