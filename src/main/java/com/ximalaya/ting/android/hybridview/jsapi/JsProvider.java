/*
 * Gates and runs JavaScript bridge actions for one named namespace. dispatch strips the "oxm_"
 * prefix from the router name to get the namespace and lets "common" through unconditionally. Any
 * other namespace passes only if the host's config map, keyed by the resolved page URL, lists
 * namespace.action as a whole entry. A rejected call gets a 401 response, plus a report when the
 * host has configs. An accepted call goes to the cached or newly created JsAction, and its first
 * result is reported with timing data.
 */
package com.ximalaya.ting.android.hybridview.jsapi;

import android.text.TextUtils;
import android.util.Pair;

import com.ximalaya.ting.android.hybridview.HybridEnvironment2;
import com.ximalaya.ting.android.hybridview.HybridHost;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.jsapi.auth.ConfigStateCache;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 네임스페이스 단위로 native 방법을 제공합니다.
 * 이름이 "oxm_"으로 시작하며, 호출 전에 현재 페이지 URL에 설정된 API 목록으로 권한을 검사합니다.
 */
public abstract class JsProvider extends ActionRouter {

    @Override
    public final void dispatch(HybridHost host,
                               final String actionName, final JSONObject data, final String callbackId,
                               final JsAction.Callback resultListener) {

        // The start time is taken before the permission check, so reported execution times include
        // the check.
        final long start = System.currentTimeMillis();
        final String namespace = this.getNamespace();
        final String curUrl = host.getWebView().getUrl();
        // Config entries are keyed by this resolved URL, not by the raw WebView URL; an empty
        // result makes any non-common call fail.
        final String savedUrl = HybridEnvironment2.InstanceHolder.getInstance().engine.resolve(curUrl);
        ConfigStateCache configStateCache = ConfigStateCache.ConfigStateCacheHolder.getInstance();
        boolean pass;
        if ("common".equals(namespace)) {
            pass = true;
        } else if (!TextUtils.isEmpty(savedUrl)) {
            // Configs are stored per host, then per resolved URL; a missing host or URL entry
            // leaves config null, so the call fails.
            Map<String, Pair<String, String>> urlConfigs = configStateCache.configs.get(host);
            Pair<String, String> config = urlConfigs != null ? urlConfigs.get(savedUrl) : null;
            // The check looks for the whole API name in config.second, so "media.play" passes only
            // if it appears as a complete entry in the allowed list.
            pass = config != null && config.second != null && containsApi(config.second, joinApi(namespace, actionName));
        } else {
            pass = false;
        }

        //失败信息上报
        if (!pass) {
            // A rejected caller is always answered with the 401 before any reporting, whether or
            // not the host is registered.
            NativeResponse response = NativeResponse.withCode(401L, "jsApi " + getNamespace() + "." + actionName + " not authorized");
            resultListener.invoke(response);
            // Failures are reported only for hosts that have a config map; for other hosts the 401
            // is the only effect.
            boolean isHostRegistered = ConfigStateCache.ConfigStateCacheHolder.getInstance().configs.get(host) != null;
            if (isHostRegistered) {
                Map<String, Pair<String, String>> urlConfigs;
                boolean hasUrlConfig = !TextUtils.isEmpty(savedUrl)
                        && (urlConfigs = configStateCache.configs.get(host)) != null
                        && urlConfigs.get(savedUrl) != null;
                // If a config exists for this URL, the API simply was not listed, so the failure
                // goes through the normal stats upload with an empty appId, which makes
                // reportResult look up the configured one. Otherwise the URL mismatch is posted as
                // a config error, with the known URLs and the operation records.
                if (hasUrlConfig) {
                    reportResult(response, host, "", namespace, actionName, start, curUrl, savedUrl);
                } else {
                    List<String> optRecords = configStateCache.logs.get(host);
                    HybridEnvironment2.InstanceHolder.getInstance().bridgeHost.postJsSdkActionError(
                            "JSSDK_CONFIG",
                            "url=" + curUrl + ",savedUrl=" + configStateCache.describeUrls(host) + ",checkUrl=" + savedUrl + ",api=" + joinApi(namespace, actionName)
                                    + ",optRecord="
                                    + (optRecords != null && optRecords.size() > 0 ? TextUtils.join(",", optRecords) : "noOptRecord"));
                }
            }
        }

        if (pass) {
            // Only the common.config call carries its own appId in the request; for all other
            // calls reportResult falls back to the configured value.
            final String appId = "common".equals(namespace) && "config".equals(actionName) ? data.optString("appId") : "";
            JsAction action = getAction(actionName);
            if (action != null) {
                // This one-slot array lets the anonymous callback keep state; it stays null until
                // the first result arrives.
                final NativeResponse[] fwd = new NativeResponse[1];
                try {
                    action.handle(host, data, new JsAction.Callback() {
                        @Override
                        protected final void onResult(NativeResponse result) {
                            AppMethodBeat.i(39059);
                            // A SilentResult is still reported, but it is not forwarded to the
                            // page.
                            if (!(result instanceof SilentResult)) {
                                resultListener.invoke(result);
                            }
                            // report only the first result
                            if (fwd[0] == null) {
                                fwd[0] = result;
                                reportResult(result, host, appId, namespace, actionName, start, curUrl, savedUrl);
                            }
                            AppMethodBeat.o(39059);
                        }
                    }, curUrl);
                } catch (Throwable e) {
                    // Anything the action throws, Errors included, is caught so that dispatch
                    // returns normally; it is printed and posted with the full API name.
                    e.printStackTrace();
                    HybridEnvironment2.InstanceHolder.getInstance().bridgeHost.postJsSdkActionError(
                            "JSSDK", "action[" + namespace + "." + actionName + "], Error " + e.toString());
                }
            }
        }
    }

    /**
     * Execution time is measured from the start of dispatch: a start of 1000 and a result at 1250
     * give 250 ms. An empty requestAppId is replaced by the config value stored for this host and
     * savedUrl.
     */
    static void reportResult(NativeResponse result, HybridHost host, String requestAppId, String namespace, String methodName, long start, String currUrl, String savedUrl) {
        String appId = TextUtils.isEmpty(requestAppId) ?
                ConfigStateCache.ConfigStateCacheHolder.getInstance().getConfigValue(host, savedUrl) :
                requestAppId;
        String api = joinApi(namespace, methodName);
        long executeTime = System.currentTimeMillis() - start;
        HybridEnvironment2.InstanceHolder.getInstance().bridgeHost.doStaticUpload(
                host, appId, currUrl, api, executeTime, result);
    }

    private static String joinApi(String namespace, String actionName) {
        return namespace + "." + actionName;
    }

    /**
     * Matches api only as a whole token, so no letter, digit, underscore or dot may sit right
     * before or after a hit. For the list "media.playAll,media.play" and the api "media.play", the
     * hit at index 0 is followed by 'A' and is skipped. The search then resumes from index 1, and
     * the hit at 14 ends the string, so the method returns true.
     */
    private static boolean containsApi(String list, String api) {
        int idx = list.indexOf(api);
        while (idx >= 0) {
            int end = idx + api.length();
            boolean startOk = idx == 0 || !isApiChar(list.charAt(idx - 1));
            boolean endOk = end == list.length() || !isApiChar(list.charAt(end));
            if (startOk && endOk) {
                return true;
            }
            idx = list.indexOf(api, idx + 1);
        }
        return false;
    }

    /**
     * A dot counts as part of a name, so "x.media.play" does not match "media.play".
     */
    private static boolean isApiChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '.';
    }

    /**
     * A null name, or one without the "oxm_" prefix, gives an empty namespace; that namespace is
     * not "common", so it must pass the URL config check.
     */
    private String getNamespace() {
        String name = this.getName();
        if (name != null && name.startsWith("oxm_")) {
            return name.substring(4);
        } else {
            return "";
        }
    }
}
