/*
 * Stand-in for the Pangle ad SDK's entry point (com.bytedance.sdk.openadsdk), which no registry
 * serves; ad services are not rebuilt here. It keeps the config it is given and hands out one
 * manager, whose ad requests find no ad.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {

    private static TTAdManager manager;
    private static TTAdConfig config;

    private TTAdSdk() {
    }

    public static synchronized void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        manager = new TTAdManager(adConfig);
    }

    public static synchronized TTAdManager getAdManager() {
        if (manager == null) {
            throw new IllegalStateException("TTAdSdk.init must be called first");
        }
        return manager;
    }

    static TTAdConfig getConfig() {
        return config;
    }
}
