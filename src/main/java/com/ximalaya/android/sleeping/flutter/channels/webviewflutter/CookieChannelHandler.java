/*
 * Answers a Flutter method-channel call that removes every WebView cookie and replies with whether
 * any cookies existed first; any other method name gets a not-implemented reply.
 */
package com.ximalaya.android.sleeping.flutter.channels.webviewflutter;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

final class CookieChannelHandler implements MethodChannel.MethodCallHandler {
    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        AppMethodBeat.i(1614);
        switch (call.method) {
            case "clearCookies":
                final CookieManager cookieManager = CookieManager.getInstance();
                // This value is read before removal, so the reply reports the state before
                // clearing, not whether the removal succeeded.
                final boolean hasCookies = cookieManager.hasCookies();
                // On API 21 and later, removal is asynchronous and the reply is sent from its
                // callback; older versions remove synchronously and reply at once.
                if (Build.VERSION.SDK_INT >= 21) {
                    cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                        @Override
                        public final void onReceiveValue(Boolean value) {
                            AppMethodBeat.i(1645);
                            result.success(hasCookies);
                            AppMethodBeat.o(1645);
                        }
                    });
                    AppMethodBeat.o(1614);
                    return;
                }
                cookieManager.removeAllCookie();
                result.success(hasCookies);
                AppMethodBeat.o(1614);
                return;
            default:
                result.notImplemented();
                AppMethodBeat.o(1614);
                return;
        }
    }
}
