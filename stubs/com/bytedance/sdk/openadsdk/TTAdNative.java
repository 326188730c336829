/*
 * Stand-in for the Pangle ad SDK's ad loader (see TTAdSdk): with no ad service, every reward-video
 * request ends in the listener's onError.
 */
package com.bytedance.sdk.openadsdk;

public final class TTAdNative {

    /** Code the listener gets when there is no ad to fill the slot. */
    public static final int NO_AD = 20001;

    public interface RewardVideoAdListener {
        void onError(int code, String message);
    }

    private final TTAdConfig config;

    TTAdNative(TTAdConfig config) {
        this.config = config;
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        // Fails before returning, on the caller's thread, whereas the SDK reports after loading.
        listener.onError(NO_AD, "no ad for code id " + slot.codeId + " of app " + config.appId);
    }
}
