/*
 * Carries messages from page JavaScript to Dart: postMessage is exposed to the WebView and
 * forwards each message, tagged with this channel's name, as a javascriptChannelMessage call on
 * the method channel.
 */
package com.ximalaya.android.sleeping.flutter.channels.webviewflutter;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * JavaScript消息回调到flutter层
 * JavaScriptChannel拦截到js方法调用后，回调到flutter
 */

final class JavaScriptChannel {
    private final Handler handler;
    final MethodChannel channel;
    /**
     * Sent with every message so Dart can tell which JavaScript channel it came from.
     */
    final String channelName;

    JavaScriptChannel(MethodChannel channel, String javascriptChannelName, Handler handler) {
        this.channel = channel;
        this.channelName = javascriptChannelName;
        this.handler = handler;
    }

    @JavascriptInterface
    public final void postMessage(final String message) {
        AppMethodBeat.i(1022);
        Runnable postMessageRunnable =
                new Runnable() {
                    public void run() {
                        AppMethodBeat.i(901);
                        Map<String, Object> arguments = new HashMap();
                        arguments.put("channel", channelName);
                        arguments.put("message", message);
                        channel.invokeMethod("javascriptChannelMessage", arguments);
                        AppMethodBeat.o(901);
                    }
                };
        // JavaScript interface methods are called on a WebView thread, so the call runs inline
        // only when already on the handler's looper and is posted otherwise; either way
        // invokeMethod runs on the handler's thread.
        if (handler.getLooper() == Looper.myLooper()) {
            postMessageRunnable.run();
            AppMethodBeat.o(1022);
            return;
        }
        handler.post(postMessageRunnable);
        AppMethodBeat.o(1022);
    }
}
