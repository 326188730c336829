package com.ximalaya.ting.android.firework.base;

import java.util.Map;

import okhttp3.OkHttpClient;

/**
 * Supplies ids, headers, location, dialog title, version, signature, the HTTP client to use and an enabled flag.
 */
public interface FireworkConfig {
    String getDeviceId();

    String getDialogTitle();

    Map<String, String> getHeaders();

    String getLocation();

    String getNativeId();

    OkHttpClient getRequestBody();

    String getSignature();

    String getVersion();

    long getUid();

    boolean isEnabledFlag();
}
