/*
 * Keeps, per host, the URLs whose config passed, each with its appKey and API list, plus a log of
 * timestamped state changes. ConfigHandler resets a host's entries when it attaches and on each
 * new config call, and JsSdkConfigManager.recordSuccess adds entries through saveConfig. Both maps
 * hold hosts as weak keys, so a host's data can be dropped once nothing else refers to the host.
 */
package com.ximalaya.ting.android.hybridview.jsapi.auth;

import android.text.TextUtils;
import android.util.Pair;

import com.ximalaya.ting.android.hybridview.HybridHost;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 缓存每个宿主注入成功的配置
 * 以及通过Config(注入参数)后的 state 信息
 */
public final class ConfigStateCache {
    /**
     * Per-host list of entries formatted as "STATE at <millis>", appended to by saveConfig and
     * resetConfig and never trimmed here.
     */
    public Map<HybridHost, List<String>> logs;
    public static final class ConfigStateCacheHolder {
        private static ConfigStateCache instance;

        static {
            AppMethodBeat.i(39058);
            instance = new ConfigStateCache();
            AppMethodBeat.o(39058);
        }

        public static ConfigStateCache getInstance() {
            return instance;
        }
    }

    /**
     * Host to URL to a pair of appKey (first) and comma-joined API list (second).
     */
    public Map<HybridHost, Map<String, Pair<String, String>>> configs;

    private ConfigStateCache() {
        AppMethodBeat.i(39062);
        logs = new WeakHashMap<>();
        configs = new WeakHashMap<>();
        AppMethodBeat.o(39062);
    }

    /**
     * Does nothing for a null host or an empty url. A second save for the same url replaces that
     * url's pair, and other urls are kept.
     */
    public final void saveConfig(HybridHost hybridHost, String url, String appKey, String jsApiList) {
        AppMethodBeat.i(39063);
        if (hybridHost != null && !TextUtils.isEmpty(url)) {
            Map<String, Pair<String, String>> urlConfigs = configs.get(hybridHost);
            if (urlConfigs == null) {
                urlConfigs = new HashMap<>();
            }
            urlConfigs.put(url, Pair.create(appKey, jsApiList));    // 注入完成
            configs.put(hybridHost, urlConfigs);
            appendLog(hybridHost, CONFIG_SUCCESS);  // 打注入成功 log
        }
        AppMethodBeat.o(39063);
    }

    private static final String CONFIG_SUCCESS = "CONFIG_SUCCESS";
    private static final String CONFIG_RESET = "CONFIG_RESET";
    private static final String CONFIG_AGAIN = " CONFIG_AGAIN";

    private void appendLog(HybridHost hybridHost, String state) {
        AppMethodBeat.i(39064);
        List arrayList = (List) logs.get(hybridHost);
        if (arrayList == null) {
            arrayList = new ArrayList();
            logs.put(hybridHost, arrayList);
        }
        arrayList.add(state + " at " + System.currentTimeMillis());
        AppMethodBeat.o(39064);
    }

    /**
     * Clears the URL map but keeps the host key, so a later saveConfig reuses the same inner map.
     * The log entry is written even when the host has no stored configs.
     */
    public final void resetConfig(HybridHost hybridHost, boolean again) {
        AppMethodBeat.i(39065);
        if (configs.containsKey(hybridHost)) {
            Map map = (Map) configs.get(hybridHost);
            if (map != null) {
                map.clear();
            }
        }
        appendLog(hybridHost, again ? CONFIG_AGAIN : CONFIG_RESET);
        AppMethodBeat.o(39065);
    }


    /**
     * Returns the appKey stored for an exact URL match, or "" when the url is empty, the host or
     * url is unknown, or the stored appKey is null.
     */
    public final String getConfigValue(HybridHost hybridHost, String url) {
        AppMethodBeat.i(39066);
        if (!TextUtils.isEmpty(url)) {
            Map map = (Map) configs.get(hybridHost);
            if (map != null) {
                Pair pair = (Pair) map.get(url);
                if (pair != null && ((String) pair.first) != null) {
                    AppMethodBeat.o(39066);
                    return (String) pair.first;
                }
            }
        }
        AppMethodBeat.o(39066);
        return "";
    }

    /**
     * Joins the stored URLs with no separator, in HashMap order, or gives "noUrl" when the host
     * has none.
     */
    public final String describeUrls(HybridHost hybridHost) {
        AppMethodBeat.i(39067);
        Map<String, Pair<String, String>> map = configs.get(hybridHost);
        StringBuilder stringBuilder = new StringBuilder();
        if (!(map == null || map.keySet() == null || map.keySet().size() <= 0)) {
            for (String configUrl : map.keySet()) {
                stringBuilder.append(configUrl);
            }
        } else {
            stringBuilder.append("noUrl");
        }
        String result = stringBuilder.toString();
        AppMethodBeat.o(39067);
        return result;
    }
}
