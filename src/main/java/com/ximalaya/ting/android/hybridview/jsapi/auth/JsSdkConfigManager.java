/*
 * Holds the process-wide recentChecks map that ConfigHandler reads and ConfigCheckCallback writes
 * to skip repeated remote checks, and forwards successful configs to ConfigStateCache.
 */
package com.ximalaya.ting.android.hybridview.jsapi.auth;

import com.ximalaya.ting.android.hybridview.HybridHost;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.LinkedHashMap;
import java.util.Map;

public final class JsSdkConfigManager {
    static final class JsSdkConfigManagerHolder {
        static JsSdkConfigManager instance;

        static {
            AppMethodBeat.i(39014);
            instance = new JsSdkConfigManager();
            AppMethodBeat.o(39014);
        }

        JsSdkConfigManagerHolder() {
        }
    }

    /**
     * Key is resolved URL + appKey + joined API list, and the value is the time of the last remote
     * pass in milliseconds. Insertion order lets ConfigCheckCallback evict the oldest key when the
     * size passes 30.
     */
    Map<String, Long> recentChecks;

    private JsSdkConfigManager() {
        AppMethodBeat.i(39060);
        recentChecks = new LinkedHashMap();
        AppMethodBeat.o(39060);
    }

    /**
     * 记录Config成功数据。
     * appId
     * url
     * apiList
     */
    public static void recordSuccess(HybridHost hybridHost, String url, String appKey, String jsApiList) {
        AppMethodBeat.i(39061);
        // A null host is ignored, so nothing is stored for it.
        if (hybridHost != null) {
            ConfigStateCache.ConfigStateCacheHolder.getInstance().saveConfig(hybridHost, url, appKey, jsApiList);
        }
        AppMethodBeat.o(39061);
    }
}
