/*
 * Registers a Flutter method channel named "svgaplayer_flutter" whose handler answers only
 * "getPlatformVersion", returning e.g. "Android 13", and reports every other method as not
 * implemented.
 */
package com.opensource.svgaplayer_flutter;

import android.os.Build;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * SvgaplayerFlutterPlugin
 */
public final class SvgaplayerFlutterPlugin implements MethodChannel.MethodCallHandler {
    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        AppMethodBeat.i(7943);
        // The Dart side must open a channel with this exact name to reach the handler.
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "svgaplayer_flutter");
        channel.setMethodCallHandler(new SvgaplayerFlutterPlugin());
        AppMethodBeat.o(7943);
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        AppMethodBeat.i(7944);
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
            // The early return needs its own AppMethodBeat.o(7944), so each AppMethodBeat.i(7944)
            // is matched on both exit paths.
            AppMethodBeat.o(7944);
            return;
        }
        result.notImplemented();
        AppMethodBeat.o(7944);
    }
}
