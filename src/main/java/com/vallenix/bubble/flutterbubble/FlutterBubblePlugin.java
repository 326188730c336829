/*
 * Serves the Flutter method channel "flutter_bubble": registerWith attaches a new handler to the
 * registrar's messenger, and onMethodCall answers "getPlatformVersion" with the OS release and
 * reports any other method as not implemented.
 */
package com.vallenix.bubble.flutterbubble;

import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public final class FlutterBubblePlugin implements MethodChannel.MethodCallHandler {

    public static final Companion Companion;

    public static final void registerWith(PluginRegistry.Registrar registrar) {
        AppMethodBeat.i(7949);
        Intrinsics.checkParameterIsNotNull(registrar, "registrar");
        // Dart code must use this same channel name for its calls to reach the handler.
        MethodChannel channel = new MethodChannel(registrar.messenger(), "flutter_bubble");
        channel.setMethodCallHandler(new FlutterBubblePlugin());
        AppMethodBeat.o(7949);
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        AppMethodBeat.i(7947);
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(result, "result");
        // The method name must match exactly; on a device whose release is 10, the reply is
        // "Android 10".
        if (Intrinsics.areEqual((Object) call.method, (Object) "getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
            // Returning here keeps notImplemented from also replying to the same result.
            AppMethodBeat.o(7947);
            return;
        }
        result.notImplemented();
        AppMethodBeat.o(7947);
    }

    static {
        AppMethodBeat.i(7948);
        Companion = new Companion();
        AppMethodBeat.o(7948);
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
