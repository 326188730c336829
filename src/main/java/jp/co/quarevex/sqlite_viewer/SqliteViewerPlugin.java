/*
 * Serves the "sqlite_viewer" Flutter method channel. registerWith opens the channel on the
 * registrar's messenger and installs a new plugin instance as its handler. onMethodCall then
 * answers "getPlatformVersion" and reports any other method as not implemented. Both methods and
 * the static initializer bracket their work with AppMethodBeat.i and o calls that share a number.
 */
package jp.co.quarevex.sqlite_viewer;

import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public final class SqliteViewerPlugin implements MethodChannel.MethodCallHandler {
    public static final Companion Companion;

    @Override
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        AppMethodBeat.i(7950);
        Intrinsics.checkParameterIsNotNull(methodCall, "call");
        Intrinsics.checkParameterIsNotNull(result, "result");
        // For a device whose release string is "13", the reply is "Android 13".
        if (Intrinsics.areEqual((Object) methodCall.method, (Object) "getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
            // Called before the early return so this path still pairs each i call with an o call.
            AppMethodBeat.o(7950);
            return;
        }
        result.notImplemented();
        AppMethodBeat.o(7950);
    }

    public static final void registerWith(PluginRegistry.Registrar registrar) {
        AppMethodBeat.i(7952);
        Intrinsics.checkParameterIsNotNull(registrar, "registrar");
        new MethodChannel(registrar.messenger(), "sqlite_viewer").setMethodCallHandler(new SqliteViewerPlugin());
        AppMethodBeat.o(7952);
    }

    static {
        AppMethodBeat.i(7951);
        Companion = new Companion((byte) 0);
        AppMethodBeat.o(7951);
    }

    public static final class Companion {
        private Companion() {
        }

        // The byte parameter only marks this constructor as distinct from the private one.
        public Companion(byte marker) {
            this();
        }
    }
}
