/*
 * Handles the JavaScript "config" call, which asks that an appId be allowed to use a list of JS
 * APIs on a URL. It clears the host's earlier configs, validates appId and apiList, and joins the
 * list with commas. Internal URLs are recorded as configured at once. Otherwise it needs
 * signature, timestamp and nonce, reuses a remote pass from the last 30 seconds for the same
 * resolved URL, appId and list, and if there is none it starts the remote check, which
 * ConfigCheckCallback completes. Every early exit answers the callback with code -1 and a message.
 */
package com.ximalaya.ting.android.hybridview.jsapi.auth;

import android.net.Uri;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridEnvironment2;
import com.ximalaya.ting.android.hybridview.HybridHost;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.hybridview.model.ConfigArgs;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each failure path invokes the callback before it returns, so the page always gets exactly one
 * answer from this method.
 */
public class ConfigHandler extends JsAction{
    /**
     * 验证Config正确性
     */
    @Override
    public final void handle(HybridHost ah, JSONObject argument, Callback callback, String url) {
        AppMethodBeat.i(39050);
        super.handle(ah, argument, callback, url);
        if (ah != null) {
            // With again set to true, the host's earlier URL configs are cleared and CONFIG_AGAIN
            // is logged, so a new config call voids earlier passes until it succeeds itself.
            ConfigStateCache.ConfigStateCacheHolder.getInstance().resetConfig(ah, true);
        }
        HybridEnvironment2.InstanceHolder.getInstance();
        JsSdkConfigManager jsSdkConfigManager = JsSdkConfigManager.JsSdkConfigManagerHolder.instance;
        String uriArg = argument.optString("uri");   // 注入URL
        // The literal string "null" counts as absent, as an empty uri does; both fall back to the
        // page's current url.
        String href = (TextUtils.isEmpty(uriArg) || "null".equals(uriArg)) ? url : uriArg;  // 如果config内没传， 就用当前的URL
        String appId = argument.optString("appId");    // 注入用AppKey
        // appId(必填)
        if (TextUtils.isEmpty(appId)) {
            callback.invoke(NativeResponse.withCode(-1L, "appId is required"));
            AppMethodBeat.o(39050);
            return;
        }
        // apiList
        JSONArray apiListArray = argument.optJSONArray("apiList");
        if (apiListArray == null || apiListArray.length() == 0) {
            callback.invoke(NativeResponse.withCode(-1L, "apiList is required"));
            AppMethodBeat.o(39050);
            return;
        }

        // 以逗号拼接 apiList
        String jsApiList;
        if (apiListArray != null && apiListArray.length() != 0) {
            List<String> apiNames = new ArrayList<>();
            for (int index = 0; index < apiListArray.length(); index++) {
                // optString turns non-string elements into their string form, so [1,"b"] joins to
                // "1,b".
                apiNames.add(apiListArray.optString(index));
            }
            jsApiList = TextUtils.join(",", apiNames);
        } else {
            jsApiList = "";
        }
        // An array of empty strings such as [""] joins to "" and is rejected here, while ["",""]
        // joins to "," and passes.
        if (TextUtils.isEmpty(jsApiList)) {
            callback.invoke(NativeResponse.withCode(-1L, "jsAppList is required"));
            AppMethodBeat.o(39050);
            return;
        }

        // 校验当前URL是否处于内部安全列表下
        if (HybridEnvironment2.InstanceHolder.getInstance().bridgeHost.isInternalUrl(ah, url)
                && HybridEnvironment2.InstanceHolder.getInstance().bridgeHost.isInternalUrl(ah, href)) {
            String configUrl = HybridEnvironment2.InstanceHolder.getInstance().engine.resolve(href);
            JsSdkConfigManager.recordSuccess(ah, configUrl, appId, jsApiList);
            callback.invoke(NativeResponse.success());
            AppMethodBeat.o(39050);
            return;
        }
        // signature用于验证
        String signature = argument.optString("signature");
        if (TextUtils.isEmpty(signature)) {
            callback.invoke(NativeResponse.withCode(-1L, "signature is required"));
            AppMethodBeat.o(39050);
            return;
        }

        // timestamp(必填)
        long timestamp = argument.optLong("timestamp");
        // optLong returns 0 for a missing or non-numeric value, so 0 is treated as absent.
        if (0 == timestamp) {
            callback.invoke(NativeResponse.withCode(-1L, "timestamp is required"));
            AppMethodBeat.o(39050);
            return;
        }

        String nonce = argument.optString("nonce");
        if (TextUtils.isEmpty(nonce)) {
            callback.invoke(NativeResponse.withCode(-1L, "nonceStr is required"));
            AppMethodBeat.o(39050);
            return;
        }

        ConfigArgs configArgs = new ConfigArgs();
        configArgs.appKey = appId;
        configArgs.jsApiList = jsApiList;
        configArgs.domain = href;
        configArgs.signature = signature;
        configArgs.timestamp = timestamp;
        configArgs.nonce = nonce;
        // 校验config
        if (TextUtils.isEmpty(href)) {
            // Reachable only when both uri and url are empty.
            callback.invoke(NativeResponse.withCode(-1L, "get url error " + href));
            AppMethodBeat.o(39050);
            return;
        }
        // A relative value such as "/page" has no host and is rejected before any remote call.
        if (TextUtils.isEmpty(Uri.parse(href).getHost())) {
            callback.invoke(NativeResponse.withCode(-1L, "get domain error " + href));
            AppMethodBeat.o(39050);
            return;
        }
        String configUrl = HybridEnvironment2.InstanceHolder.getInstance().engine.resolve(href);
        // Matches the key written by ConfigCheckCallback, so only a prior remote pass, not the
        // internal-URL shortcut, can create a cache hit.
        String checkKey = configUrl + configArgs.appKey + configArgs.jsApiList;
        Long lastCheckTime = jsSdkConfigManager.recentChecks.get(checkKey);
        // 30 秒内验证过的组合直接视为通过
        boolean recentlyChecked = true;
        if (lastCheckTime != null) {
            long elapsed = System.currentTimeMillis() - lastCheckTime;
            HybridEnvironment2.InstanceHolder.getInstance();
            if (elapsed > 30000L) {
                recentlyChecked = false;
            }
        } else {
            recentlyChecked = false;
        }
        if (recentlyChecked) {
            // The callback fires before the success is saved in ConfigStateCache, the reverse of
            // the order used in ConfigCheckCallback.
            callback.invoke(NativeResponse.success());
            JsSdkConfigManager.recordSuccess(ah, configUrl, configArgs.appKey, configArgs.jsApiList);
            AppMethodBeat.o(39050);
            return;
        }
        // Asynchronous: the page's callback is answered later by ConfigCheckCallback's onSuccess
        // or onError, not by this method.
        HybridEnvironment2.InstanceHolder.getInstance().bridgeHost.requestCheckJsSdkApiList(configArgs,
                new ConfigCheckCallback(jsSdkConfigManager, ah, href, configArgs, callback));
        AppMethodBeat.o(39050);
    }

    /**
     * 清空该宿主已注入的配置
     */
    @Override
    public final void onAttach(HybridHost ah) {
        // With again set to false, attaching to a host clears that host's stored URL configs and
        // logs CONFIG_RESET before the base attach runs.
        AppMethodBeat.i(39051);
        if (ah != null) {
            ConfigStateCache.ConfigStateCacheHolder.getInstance().resetConfig(ah, false);
        }
        HybridEnvironment2.InstanceHolder.getInstance();
        super.onAttach(ah);
        AppMethodBeat.o(39051);
    }
}
