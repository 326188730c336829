package com.chuanglan.shanyan_sdk;

/**
 * Stand-in for the ShanYan one-key-login SDK's global settings (vendor AAR, not in the repo and
 * not on Maven Central). Holds the debug switch that util.LogUtil reads; off unless a caller sets it.
 */
public final class SdkConfig {
    public static boolean debugEnabled = false;

    private SdkConfig() {
    }
}
