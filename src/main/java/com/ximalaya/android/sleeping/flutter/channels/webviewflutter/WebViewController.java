/*
 * Builds one Flutter web view out of a HybridView and routes the calls on its channel.
 * Construction wires the bridge first and then takes the channel over. It adds one
 * JavaScriptChannel per requested name and holds back the first page until the view is on screen.
 * dispose unhooks the channel and then destroys the HybridView.
 */
package com.ximalaya.android.sleeping.flutter.channels.webviewflutter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.ximalaya.ting.android.hybridview.HybridView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformView;

import java.util.List;
import java.util.Map;

/**
 * The "plugins.flutter.io/webview" platform view: a HybridView's web view on the channel
 * "plugins.flutter.io/webview_&lt;id&gt;". The hybrid bridge (HybridViewChannelHandler) takes
 * "passMessage"; the controller loads pages; any other call goes to the creator's handler
 * (WebViewFactory, PlatformWebView: setTitle, showShare).
 */
public class WebViewController implements PlatformView, MethodChannel.MethodCallHandler {

    /**
     * Calls on the view's channel that the controller itself does not take.
     */
    public interface MethodCallHandler {
        /**
         * Gets only calls the controller's switch does not match, and must answer result itself.
         */
        void handleMethodCall(MethodCall call, MethodChannel.Result result);
    }

    public final MethodChannel methodChannel;
    private final HybridView hybridView;
    private final HybridViewChannelHandler bridge;
    private final MethodCallHandler handler;

    public WebViewController(Context context, BinaryMessenger messenger, int id, Map<String, Object> params,
                             PluginRegistry.Registrar registrar, MethodCallHandler handler) {
        this.handler = handler;
        // The id in the name keeps this view's calls apart from those of every other web view.
        methodChannel = new MethodChannel(messenger, "plugins.flutter.io/webview_" + id);
        hybridView = new HybridView(context);
        WebView webView = hybridView.getWebView();
        // The bridge must be built before the controller sets itself as handler. Otherwise the
        // bridge would take the channel over, and loadUrl, currentUrl and the creator's calls
        // would stop reaching onMethodCall.
        bridge = new HybridViewChannelHandler(hybridView, webView, methodChannel);
        hybridView.attach(webView, registrar.activity(), bridge);
        // The bridge set itself as the channel's handler; the controller takes the channel and
        // hands "passMessage" on to it.
        methodChannel.setMethodCallHandler(this);
        // Null params means no JavaScript channels and no initial page.
        if (params != null) {
            Object names = params.get("javascriptChannelNames");
            if (names instanceof List) {
                // One main-looper Handler is shared by all JavaScript channels of this view.
                Handler main = new Handler(Looper.getMainLooper());
                for (Object name : (List) names) {
                    // Each name serves as both the JavaScript object name and the channel name. A
                    // non-String entry throws ClassCastException.
                    webView.addJavascriptInterface(new JavaScriptChannel(methodChannel, (String) name, main), (String) name);
                }
            }
            final Object url = params.get("initialUrl");
            if (url instanceof String) {
                // HybridView loads only into a view on screen: the first page waits for the attach.
                webView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        // Removing the listener first makes the initial page load once, not on
                        // every later re-attach.
                        v.removeOnAttachStateChangeListener(this);
                        hybridView.loadUrl((String) url);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                    }
                });
            }
        }
    }

    @Override
    public View getView() {
        return hybridView.getWebView();
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "passMessage":
                bridge.onMethodCall(call, result);
                break;
            case "loadUrl":
                // A call without url passes null to loadUrl.
                hybridView.loadUrl((String) call.argument("url"));
                result.success(null);
                break;
            case "currentUrl":
                result.success(hybridView.getCurrentUrl());
                break;
            default:
                // Without a creator handler, every other method is answered notImplemented.
                if (handler != null) {
                    handler.handleMethodCall(call, result);
                } else {
                    result.notImplemented();
                }
        }
    }

    @Override
    public void dispose() {
        // The handler is cleared before destroy, so later calls on the channel no longer reach
        // this controller.
        methodChannel.setMethodCallHandler(null);
        hybridView.destroy();
    }
}
