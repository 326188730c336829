/* Stand-in for the Pangle ad SDK's manager (see TTAdSdk). */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;

public final class TTAdManager {

    private final TTAdConfig config;

    TTAdManager(TTAdConfig config) {
        this.config = config;
    }

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(config);
    }

    /** The stand-in needs no permission. */
    public void requestPermissionIfNecessary(Activity activity) {
    }

    /**
     * A fixed text here, not the SDK's real version string.
     */
    public String getSDKVersion() {
        return "stand-in";
    }
}
