/*
 * Connects a hybrid web container to the Flutter side through one MethodChannel, which carries
 * navigation requests out and Flutter's calls in. Page opens send the intent's data URI as "url"
 * and its extras, converted to a map, as "params". Results for pages opened for a result pass
 * through two static fields shared by every instance. startPageForResult stores the callback and
 * postMessage stores a message, then close() or a Flutter "passMessage" call hands a success
 * response to that callback. A back press goes first to registered lifecycle listeners, then to
 * the web view's history, and only after both to closing the container.
 */
package com.ximalaya.android.sleeping.flutter.channels.webviewflutter;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import core.platform.host.base.hybrid.PageContext;
import core.platform.host.base.hybrid.action.page.CallbackHolder;
import core.platform.host.base.hybrid.action.page.PageKeys;
import core.platform.host.base.hybrid.view.TitleView;
import core.platform.host.base.util.bundle.BundleUtils;

import com.ximalaya.ting.android.hybridview.HybridContainerHelper;
import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.ting.android.hybridview.IlifeCycleListener;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class FlutterContainerEventHandler implements HybridContainerHelper.ContainerEventHandler, MethodChannel.MethodCallHandler {
    public HybridView hybridView;
    /**
     * A HashSet, so a listener is held once however often it is registered, and the order in which
     * back() asks the listeners is unspecified.
     */
    public Set<IlifeCycleListener> lifeCycleListeners = new HashSet<>();
    public MethodChannel channel;
    public View contentView;

    public FlutterContainerEventHandler(HybridView hybridView, @NonNull View target, @NonNull MethodChannel channel) {
        this.contentView = target;
        this.hybridView = hybridView;
        this.channel = channel;
        // The handler registers itself here, so Flutter calls on this channel reach onMethodCall.
        // A later registration on the same channel replaces it.
        channel.setMethodCallHandler(this);
    }

    @Override
    public View getContentView() {
        return contentView;
    }

    @Override
    public TitleView getTitleView() {
        // No native title view exists in this container.
        return null;
    }

    @Override
    public Set<IlifeCycleListener> getLifeCycleListeners() {
        return lifeCycleListeners;
    }

    /**
     * Returns true only when the container was closed. If fromKey is true and a listener's onBack
     * returns true, nothing else runs and false comes back. If fromKey is false, listeners are
     * skipped: a web view that can go back steps back and returns false, and otherwise close()
     * runs and true is returned.
     */
    @Override
    public boolean back(boolean fromKey) {
        boolean backPending = false;
        if (fromKey && !lifeCycleListeners.isEmpty()) {
            for (IlifeCycleListener lifeCycleListener : lifeCycleListeners) {
                if (lifeCycleListener.onBack()) {
                    backPending = true;
                    break;
                }
            }
        }

        if (!backPending && hybridView != null && hybridView.canGoBackInHistory()) {
            hybridView.goBack();
            backPending = true;
        }
        if (!backPending) {
            close();
        }
        return !backPending;
}

    @Override
    public boolean backWithPageKey(boolean fromKey, String pageKey) {
        // A null or empty key falls back to plain back handling. Otherwise the result is true only
        // when PageKeys.backTo returns 0.
        if (TextUtils.isEmpty(pageKey)) {
            return back(fromKey);
        }
        return PageKeys.backTo(pageKey) == 0;
}

    @Override
    public void close() {
        // Any stored message, possibly null, goes to the waiting callback before closing.
        // pendingCallback must be a CallbackHolder, and the response is dropped if its callback is
        // no longer active.
        if (pendingCallback != null) {
            NativeResponse response = NativeResponse.success(pendingMessage);
            BaseJsSdkAction.ResponseCallback callback = ((CallbackHolder) pendingCallback).callback;
            if (callback.active) {
                callback.onResponse(response);
            }
            pendingMessage = null;
        }
        // Cleared whether or not a response was sent, so a later close() delivers nothing.
        pendingCallback = null;
        // Flutter receives "close" with no arguments, after the result has been handed over.
        channel.invokeMethod("close", null);

}

    @Override
    public NativeResponse startPage(Intent intent) {
        return openPage(intent);
}

    /**
     * Fails only when the intent has no data URI. Success means the "startPage" call was sent, not
     * that Flutter opened anything.
     */
    public NativeResponse openPage(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return NativeResponse.fail();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("url", uri.toString());
        params.put("params", BundleUtils.bundleToMap(intent.getExtras()));
        channel.invokeMethod("startPage", params);
        return NativeResponse.success();
}

    @Override
    public void startPageForResult(Intent intent, PageContext.PageResultCallback callback) {
        // Stored before the URI check, so an intent without data still leaves this callback
        // waiting while nothing is sent to Flutter.
        pendingCallback = callback;
        Uri uri = intent.getData();
        if (uri != null) {
            Map<String, Object> params = new HashMap<>();
            params.put("url", uri.toString());
            params.put("params", BundleUtils.bundleToMap(intent.getExtras()));
            channel.invokeMethod("startPageForResult", params);
        }
}

    @Override
    public void onHybridActionAsyncCall(String action, JSONObject payload, HybridContainerHelper.AsyncCallback callback) {

    }

    @Override
    public NativeResponse onHybridActionCall(String action, JSONObject payload) {
        // Synchronous hybrid actions are not handled here, and every call returns null.
        return null;
    }

    /**
     * Static, so all handler instances share one waiting callback and one message. A second
     * startPageForResult replaces the first callback.
     */
    public static PageContext.PageResultCallback pendingCallback;
    public static String pendingMessage;

    @Override
    public void jsReadyEvent(boolean ready) {

    }

    @Override
    public void postMessage(String data) {

        // Only stored here; close() later sends it as the result.
        pendingMessage = data;
    }

    @Override
    public void registerLifeCycleListener(IlifeCycleListener lifeCycleListener) {
        lifeCycleListeners.add(lifeCycleListener);
}

    @Override
    public void removeLifeCycleListener(IlifeCycleListener lifeCycleListener) {
        if (!lifeCycleListeners.isEmpty()) {
            lifeCycleListeners.remove(lifeCycleListener);
        }
}

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        String methodName = methodCall.method;
        // Only "passMessage" is acted on, and its arguments, not pendingMessage, become the
        // response. pendingCallback stays set, so close() still reaches the same callback
        // afterwards.
        switch (methodName) {
            case "passMessage":
                if (pendingCallback != null) {
                    NativeResponse response = NativeResponse.success(methodCall.arguments);
                    BaseJsSdkAction.ResponseCallback callback = ((CallbackHolder) pendingCallback).callback;
                    if (callback.active) {
                        callback.onResponse(response);
                    }
                    pendingMessage = null;
                }
                break;
        }
}
}
