/*
 * Connects a native hybrid web page to Flutter over a method channel. Page requests become
 * "startPage" or "startPageForResult" calls that carry the intent's URL and its extras as JSON.
 * For the result variant, the page's callback is held until Flutter replies with "passMessage" or
 * the handler is released. A back press first walks the web view's history and only releases the
 * handler, telling Flutter to "close", when no history is left.
 */
package com.ximalaya.android.sleeping.flutter.channels.webviewflutter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ximalaya.ting.android.hybridview.HybridListener;
import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.ViewStateChecker;
import com.ximalaya.ting.android.openplatform.util.JsonUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class HybridViewChannelHandler implements ViewStateChecker.BridgeHandler, MethodChannel.MethodCallHandler {
    private MethodChannel channel;
    private HybridView hybridContainer;
    private View view;
    /**
     * Listeners are only stored here and handed out through getListeners; nothing in this class
     * calls them.
     */
    private Set<HybridListener> listeners = new HashSet();

    public HybridViewChannelHandler(HybridView hybridContainer, View view, MethodChannel channel) {
        AppMethodBeat.i(907);
        this.view = view;
        this.hybridContainer = hybridContainer;
        this.channel = channel;
        // Registering here routes Flutter calls on this channel to onMethodCall.
        channel.setMethodCallHandler(this);
        AppMethodBeat.o(907);
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        AppMethodBeat.i(908);
        switch (call.method) {
            case "passMessage":
                // A reply with no waiting callback is dropped. Clearing the stored script and
                // callback keeps release from answering the same callback again.
                if (resultCallback != null) {
                    resultCallback.handle(NativeResponse.successWithData(call.arguments));
                    pendingMessage = null;
                    resultCallback = null;
                }
                break;
        }
        AppMethodBeat.o(908);
    }

    @Override
    public final boolean back() {
        AppMethodBeat.i(909);
        // Navigate back inside the web view first; only close the page when there is no history
        boolean handled = false;
        if (hybridContainer != null && hybridContainer.hasBackHistory()) {
            hybridContainer.getWebView().goBack();
            handled = true;
        }
        // Returns false when the web view consumed the back press and true once the page has been
        // released.
        if (handled) {
            AppMethodBeat.o(909);
            return false;
        } else {
            release();
            AppMethodBeat.o(909);
            return true;
        }
    }

    @Override
    public final void release() {
        AppMethodBeat.i(910);
        // A waiting callback is answered with the last script passed to evaluateScript, or with
        // null if there was none.
        if (resultCallback != null) {
            resultCallback.handle(NativeResponse.successWithData(pendingMessage));
            pendingMessage = null;
        }
        resultCallback = null;
        this.channel.invokeMethod("close", null);
        AppMethodBeat.o(910);
    }

    @Override
    public final void dispatchRequest(Intent intent, HybridPage.ResultInterceptor callback) {
        AppMethodBeat.i(911);
        // Overwrites any earlier callback, and stores it even when the intent has no URL and
        // nothing is sent to Flutter.
        resultCallback = callback;
        Uri uri = intent.getData();
        if (uri != null) {
            Map args = new HashMap();
            args.put("url", uri.toString());
            args.put("params", JsonUtil.bundleToJson(intent.getExtras()));
            this.channel.invokeMethod("startPageForResult", args);
        }
        AppMethodBeat.o(911);
    }

    @Override
    public final NativeResponse createResponse(Intent intent) {
        AppMethodBeat.i(912);
        NativeResponse response;
        Uri uri = intent.getData();
        // Without a URL, nothing is sent to Flutter and the page gets a failure response.
        if (uri == null) {
            response = NativeResponse.fail();
            AppMethodBeat.o(912);
            return response;
        }
        Map args = new HashMap();
        args.put("url", uri.toString());
        args.put("params", JsonUtil.bundleToJson(intent.getExtras()));
        this.channel.invokeMethod("startPage", args);
        response = NativeResponse.success();
        AppMethodBeat.o(912);
        return response;
    }

    @Override
    public final void registerListener(HybridListener listener) {
        AppMethodBeat.i(913);
        this.listeners.add(listener);
        AppMethodBeat.o(913);
    }

    @Override
    public final void unregisterListener(HybridListener listener) {
        AppMethodBeat.i(914);
        if (!this.listeners.isEmpty()) {
            this.listeners.remove(listener);
        }
        AppMethodBeat.o(914);
    }

    @Override
    public final Set<HybridListener> getListeners() {
        return this.listeners;
    }

    @Override
    public final void evaluateScript(String script) {
        // Only stored here; it becomes the reply to the waiting callback if release runs before
        // Flutter answers, and passMessage clears it.
        pendingMessage = script;
    }

    /**
     * Both fields are static, so a callback stored by one instance can be answered or released by
     * another.
     */
    static HybridPage.ResultInterceptor resultCallback;
    static String pendingMessage;
}
