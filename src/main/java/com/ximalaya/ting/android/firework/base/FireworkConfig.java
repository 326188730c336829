package com.ximalaya.ting.android.firework.base;

import java.util.Map;

import okhttp3.x;

/**
 * Supplies ids, headers, location, dialog title, request body and an enabled flag.
 */
public interface FireworkConfig {
    String getDeviceId();

    String getDialogTitle();

    Map<String, String> getHeaders();

    String getLocation();

    String getNativeId();

    x getRequestBody();

    long getUid();

    boolean isEnabledFlag();
}
