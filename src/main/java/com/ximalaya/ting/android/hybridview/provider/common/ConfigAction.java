/*
 * Handles the page's config call, which unlocks a list of JS bridge APIs for an app id. The page
 * is marked configured and attached to the host recorder first, then appId and apiList are
 * checked. A page whose own host the domain checker trusts gets the APIs at once. Any other page
 * must also send signature, timestamp and nonce, which go with the callback to
 * JsSdkConfigManager.verify. reset and onDestroy undo the per-page state: the configured flag, the
 * recorder attachment, stored host keys and pending callbacks.
 */
package com.ximalaya.ting.android.hybridview.provider.common;

import android.text.TextUtils;
import android.util.Pair;

import lib.hybrid.bridge.core.web.action.config.ConfigStateManager;
import lib.hybrid.bridge.core.web.action.config.JsSdkConfigManager;
import lib.hybrid.bridge.core.web.JsSdkContainer;
import lib.hybrid.bridge.core.web.HybridEnv;
import lib.hybrid.bridge.core.security.domain.DomainChecker;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.model.ConfigArgs;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigAction extends BaseJsSdkAction {

    @Override
    public void doAction(JsSdkContainer pageContext, JSONObject params, final ResponseCallback cb, String host) {
        super.doAction(pageContext, params, cb, host);
        // The flag and the attachment are set before any argument is checked, so a call that later
        // fails validation still leaves the page marked configured.
        ConfigStateManager.Holder.INSTANCE.setConfigured(pageContext, true);
        HybridEnv.Holder.INSTANCE.hostRecorder.attach(pageContext);
        // The page's own host is kept because the trust check and resolveHost below use it; a
        // non-empty uri parameter replaces host only for the signed path.
        final String pageHost = host;
        String uri = params.optString("uri");
        // optString turns a JSON null into the text "null", so that literal counts as a missing
        // uri.
        if (!TextUtils.isEmpty(uri) && !"null".equals(uri)) {
            host = uri;
        }

        final String appId = params.optString("appId");
        // Each failed check answers with code -1 and a message and returns before anything is
        // granted or verified; a response is delivered only while cb.enabled is true.
        if (TextUtils.isEmpty(appId)) {
            NativeResponse response = new NativeResponse(-1, "appId is required");
            if (cb.enabled) {
                cb.onResponse(response);
            }
            return;
        }

        String jsApiList;
        JSONArray apiArray = params.optJSONArray("apiList");
        if (apiArray == null || apiArray.length() == 0) {
            NativeResponse response = new NativeResponse(-1, "apiList is required");
            if (cb.enabled) {
                cb.onResponse(response);
            }
            return;
        } else {
            if (apiArray.length() == 0) {
                jsApiList = "";
            } else {
                List<String> jsApiArray = new ArrayList<>();
                // Entries are joined with commas, so ["a","b"] becomes "a,b"; a non-string entry
                // goes through optString, so the number 3 becomes "3".
                for (int i = 0; i < apiArray.length(); i++) {
                    jsApiArray.add(apiArray.optString(i));
                }
                jsApiList = TextUtils.join(",", jsApiArray);
            }
        }

        // The joined list can still be empty when apiList holds a single empty string: [""] joins
        // to "".
        if (TextUtils.isEmpty(jsApiList)) {
            NativeResponse response = new NativeResponse(-1, "jsAppList is required");
            if (cb.enabled) {
                cb.onResponse(response);
            }
            return;
        }

        // Trusted hosts skip the signature check, and the grant is stored under the host the
        // recorder resolves for this page, never under the uri parameter.
        if (((DomainChecker) HybridEnv.Holder.INSTANCE.domainChecker).isTrusted(pageContext, pageHost)) {
            String tmpHost = HybridEnv.Holder.INSTANCE.hostRecorder.resolveHost(pageContext, pageHost);
            JsSdkConfigManager.getInstance().grant(pageContext, tmpHost, appId, jsApiList);
            NativeResponse response = NativeResponse.success();
            if (cb.enabled) {
                cb.onResponse(response);
            }
            return;
        }

        String signature = params.optString("signature");
        if (TextUtils.isEmpty(signature)) {
            NativeResponse response = new NativeResponse(-1, "signature is required");
            if (cb.enabled) {
                cb.onResponse(response);
            }
            return;
        }

        // optLong yields 0 for a missing or non-numeric value, so a timestamp of zero is treated
        // as absent.
        long timestamp = params.optLong("timestamp");
        if (timestamp == 0) {
            NativeResponse response = new NativeResponse(-1, "timestamp is required");
            if (cb.enabled) {
                cb.onResponse(response);
            }
            return;
        }

        String nonceStr = params.optString("nonce");
        if (TextUtils.isEmpty(nonceStr)) {
            NativeResponse response = new NativeResponse(-1, "nonceStr is required");
            if (cb.enabled) {
                cb.onResponse(response);
            }
            return;
        }

        ConfigArgs configArgs = new ConfigArgs();
        configArgs.appKey = appId;
        configArgs.jsApiList = jsApiList;
        configArgs.domain = host;
        configArgs.signature = signature;
        configArgs.timestamp = timestamp;
        configArgs.nonce = nonceStr;

        // verify owns the callback from here; this method sends no response of its own on the
        // signed path.
        JsSdkConfigManager.getInstance().verify(pageContext, host, configArgs, cb);


    }

    @Override
    public void reset(JsSdkContainer pageContext) {
        // Only the configured flag is guarded against a null page; detach and super.reset run
        // either way.
        if (pageContext != null) {
            ConfigStateManager.Holder.INSTANCE.setConfigured(pageContext, false);
        }
        HybridEnv.Holder.INSTANCE.hostRecorder.detach(pageContext);
        super.reset(pageContext);


    }


    /**
     * Page destroy callback
     *
     * @param pageContext Context
     */
    @Override
    public void onDestroy(JsSdkContainer pageContext) {
        if (pageContext != null) {
            ConfigStateManager mBridge = ConfigStateManager.Holder.INSTANCE;
            if (mBridge.pageHostKeys.containsKey(pageContext)) {
                Map<String, Pair<String, String>> hostKeyMap = mBridge.pageHostKeys.remove(pageContext);
                if (hostKeyMap != null) {
                    hostKeyMap.clear();
                }
            }

            mBridge.configuredPages.remove(pageContext);
        }

        // The page's pending callbacks are dropped even when pageContext is null.
        pendingCallbacks.remove(pageContext);
    }
}
