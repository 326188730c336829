/*
 * Singleton holder of RN config state. It holds a concurrent map of RNInfo, a plain string map
 * written under the instance lock, and a separate lock object and a two-slot counter array.
 * updateRnConfig starts a download of a per-bundle config file, but only when the network is up
 * and the RNInfo carries a non-empty config version value.
 */
package com.ximalaya.ting.android.xmtrace;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmtrace.model.ConfigInfo;
import com.ximalaya.ting.android.xmtrace.model.RNInfo;
import com.ximalaya.ting.android.xmtrace.net.ViewTraceUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicIntegerArray;

public final class RnConfigManager
{
    public Object lock = new Object();
    public ConcurrentMap<String, RNInfo> rnInfoMap = new ConcurrentHashMap<>();
    /**
     * A plain HashMap, so putConfig is synchronized on the instance; reads from elsewhere need the
     * same lock to see consistent contents.
     */
    Map<String, String> configMap = new HashMap<>();
    AtomicIntegerArray counters = new AtomicIntegerArray(2);
    
    public static final class InstanceHolder{
        public static RnConfigManager INSTANCE = new RnConfigManager();
    }
    
    static void updateRnConfig(RNInfo info) {
        // Without a network the method returns without starting a download.
        if (!ViewTraceUtils.isNetworkAvailable(XmTraceApi.getInstance().context)) {
            return;
        }
        ConfigInfo.VersionInfo config = info.getConfigVersion();
        if (config == null || TextUtils.isEmpty(config.versionValue)) {
            return;
        }
        ConfigInfo.VersionInfo packageVersion = info.getConfigVersion();
        TraceConfig traceConfig = XmTraceApi.getInstance().config;
        // The version key is the device id followed by the version value: device id "d1" and
        // version "7" give "d17".
        StringBuilder sbVer = new StringBuilder(traceConfig.getDeviceId());
        String versionCode = null;
        if (packageVersion != null && !TextUtils.isEmpty(packageVersion.versionValue)) {
            versionCode = sbVer.append(packageVersion.versionValue).toString();
        }
        String rnName = info.getRnBundleName();
        // The file is named after the RN bundle, so bundle "home" maps to "home_rn_config.cfg".
        String name = rnName + "_rn_config.cfg";
        ConfigFileManager.DownloadParams params = new ConfigFileManager.DownloadParams(config, versionCode, name, true);
        ConfigFileManager.download(params);
    }
    
    public final synchronized void putConfig(String key, String value) {
        this.configMap.put(key, value);
    }

}
