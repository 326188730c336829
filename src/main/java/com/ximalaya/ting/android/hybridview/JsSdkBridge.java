/*
 * Sends a page's native call to the ActionRouter registered under its service name and delivers
 * asynchronous results back into the page. invokeService is entered from JsSdkWebChromeClient. Its
 * async path gives the router a callback that later posts a JavaScript call to the main thread,
 * through callbackJs or callbackJsSdk depending on whether a prefix was given. Only the instance
 * in InstanceHolder exists.
 */
package com.ximalaya.ting.android.hybridview;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.error.ActionException;
import com.ximalaya.ting.android.hybridview.jsapi.ActionRouter;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.hybridview.jsapi.ProviderRegistry;
import com.ximalaya.ting.android.hybridview.util.ThreadUtils;
import com.ximalaya.ting.android.hybridview.util.WebUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsSdkBridge {

    private JsSdkBridge() {
    }

    public final NativeResponse invokeService(final HybridHost host, final String prefix, final String service, final String action, JSONObject args, final String callbackKey, boolean synchronous) throws ActionException, JSONException {

        // The prefix is the page's version field. For example prefix "v2" with service "ui" is
        // looked up as "v2_ui", while an empty prefix uses the service name alone.
        String nameWithPrefix = service;
        if (!TextUtils.isEmpty(prefix)) {
            nameWithPrefix = prefix + "_" + service;
        }
        // Runs first so the JsApi class is constructed before the registry is asked for a
        // provider.
        HybridEnvironment2.InstanceHolder.getInstance().initService();
        ActionRouter serviceProvider = ProviderRegistry.instance.getProvider(nameWithPrefix);

        if (serviceProvider == null) {
            throw new ActionException(String.format("No suitable service: %1$s, %2$s", service, action), action, service);
        }

        // The synchronous path only checks whether the action exists. It returns null when it
        // does, which the caller confirms as success, and a fail response otherwise.
        if (synchronous) {
            if (BridgeDebug.debug) {
                Log.d("comp_hybridbridge", "callNative:" + service + "." + action + " [url :" + callbackKey + "]" + " [args:" + args + "]");
            }
            if (serviceProvider.getAction(action) != null) {
                return null;
            }

            return NativeResponse.fail();
        } else {
            // Async args must have the form {"key": id, "args": {...}}; a missing key or args
            // throws JSONException to the caller.
            final String callbackId = args.getString("key");
            args = args.getJSONObject("args");

            // Held weakly so a pending action does not keep the host alive; the callback drops its
            // result when the host is gone or detached.
            final WeakReference<HybridHost> hostRef = new WeakReference<HybridHost>(host);

            if (BridgeDebug.debug) {
                Log.d("comp_hybridbridge", "callNative:" + service + "." + action + "async [url:" + callbackKey + "]" + " [args:" + args + "]");
            }
            serviceProvider.dispatch(host, action, args, callbackKey, new JsAction.Callback() {
                @Override
                public void onResult(NativeResponse result) {
                    final HybridHost currentHost = hostRef.get();
                    if (currentHost == null || !currentHost.isAttached()) {
                        Log.w("comp_hybridbridge", "callNative callback:cannot access WebView now, probably already destroyed..");
                        return;
                    }
                    if (BridgeDebug.debug) {
                        Log.d("comp_hybridbridge", "callback:" + service + "." + action + " [url:" + callbackKey + "]");
                    }
                    if (TextUtils.isEmpty(prefix)) {
                        callbackJs(currentHost, callbackId, result);
                    } else {
                        callbackJsSdk(currentHost, result, callbackId);
                    }
                }
            });
            // Success here only means the action was dispatched; its real result arrives later
            // through the callback.
            return NativeResponse.success();
        }
    }

    private void callbackJs(final HybridHost currentHost, final String callbackId, final NativeResponse result) {
        if (currentHost == null) {
            return;
        }
        // Posted to the main thread, where the WebView is touched. Attachment is checked again
        // because the host can detach before the post runs.
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!currentHost.isAttached()) {
                    Log.w("comp_hybridbridge", "callbackJS:cannot access WebView now, probably already destroyed..");
                    return;
                }
                // ResourceKey results are written through their own buildFallbackJson and all
                // others through toString, so the page receives YA.callH5(id, json).
                WebUtils.evaluateJs(currentHost.getWebView(), "javascript:YA.callH5(" + toJsString(callbackId) + ", "
                        + (result instanceof ResourceKey ? ((ResourceKey) result).buildFallbackJson() : result.toString()) + ")");
            }
        }, new Handler(Looper.getMainLooper()));
    }

    private void callbackJsSdk(final HybridHost currentHost, final NativeResponse result, final String callbackId) {
        if (currentHost == null) {
            return;
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!currentHost.isAttached()) {
                    Log.w("comp_hybridbridge", "callbackJS:cannot access WebView now, probably already destroyed..");
                    return;
                }
                if (BridgeDebug.debug) {
                    Log.d("comp_hybridbridge", "callbackJSSdk: " + result.toString());
                }
                // Same as callbackJs, except the result goes to _xmJsBridge.callH5, which is used
                // when the call carried a prefix.
                WebUtils.evaluateJs(currentHost.getWebView(), "javascript:_xmJsBridge.callH5(" + toJsString(callbackId) + ", "
                        + (result instanceof ResourceKey ? ((ResourceKey) result).buildFallbackJson() : result.toString()) + ")");
            }
        }, new Handler(Looper.getMainLooper()));
    }

    public final void loadJavascript(HybridHost host, String script) {
        ThreadUtils.runOnMainThread(new JavascriptLoadTask(this, host, script), new Handler(Looper.getMainLooper()));
    }

    private static String toJsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    static final class InstanceHolder {
        static JsSdkBridge instance = new JsSdkBridge();
    }
}
