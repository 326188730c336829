// Stand-in for Flutter's io.flutter.plugin.common.MethodChannel (the engine is not served by any
// registry): keeps its handler on the messenger under its name, and sends invokeMethod to the Dart side.
package io.flutter.plugin.common;

import android.util.Log;

public final class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(final MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler == null ? null : new MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, Result result) {
                try {
                    handler.onMethodCall(call, result);
                } catch (RuntimeException e) {
                    // As in Flutter: a handler that throws answers the call with an error.
                    Log.e("MethodChannel#" + name, "Failed to handle method call", e);
                    result.error("error", e.getMessage(), Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * Flutter also has an overload taking a Result for Dart's reply; this stub has none, so Dart
     * never answers.
     */
    public void invokeMethod(final String method, final Object arguments) {
        final MethodCall call = new MethodCall(method, arguments);
        messenger.send(dart -> dart.onInvokeMethod(name, call));
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }
}
