/*
 * Builds a WebViewController for each webview platform view Flutter creates, and serves as the
 * handler those controllers pass host-side method calls to. create casts the creation arguments to
 * a map, and handleMethodCall answers showShare and setTitle.
 */
package com.ximalaya.android.sleeping.flutter.channels.webviewflutter;

import android.content.Context;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

public final class WebViewFactory extends PlatformViewFactory implements WebViewController.MethodCallHandler {
    private final BinaryMessenger messenger;
    private final PluginRegistry.Registrar registrar;

    WebViewFactory(BinaryMessenger messenger, PluginRegistry.Registrar registrar) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
        this.registrar = registrar;
    }

    /**
     * args must be the map decoded by StandardMessageCodec; a non-map value fails the cast.
     */
    public final PlatformView create(Context context, int id, Object args) {
        AppMethodBeat.i(1486);
        Map<String, Object> params = (Map) args;
        WebViewController hybridNativeViewController =
                new WebViewController(context, this.messenger, id, params, this.registrar, this);
        AppMethodBeat.o(1486);
        return hybridNativeViewController;
    }

    @Override
    public final void handleMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        AppMethodBeat.i(1487);
        int action;
        // The hash code narrows the choice and equals confirms it; on a hash match with a
        // different name the case falls through to the next check and finally to -1.
        switch (methodCall.method.hashCode()) {
            case -1914774814:
                String str = "showShare";
                if (methodCall.method.equals(str)) {
                    action = 0;
                    break;
                }
            case 1405084438:
                if (methodCall.method.equals("setTitle")) {
                    action = 1;
                    break;
                }
            default:
                action = -1;
                break;
        }
        switch (action) {
            case 0:
            case 1:
                // Both supported names reply with a null success; for any other method the result
                // is left without any reply.
                result.success(null);
                break;
            default:
                break;
        }
        AppMethodBeat.o(1487);
    }
}
