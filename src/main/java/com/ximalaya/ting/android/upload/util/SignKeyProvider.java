/*
 * Process-wide map from app key to signing key. It is held in a ConcurrentHashMap, so threads may
 * register and read keys at the same time.
 */
package com.ximalaya.ting.android.upload.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Signing keys of the signed upload API, by app key. The app's own keys are not in the code: a
 * key is registered with {@link #setKey}; an app key without one signs with the app key itself.
 */
public final class SignKeyProvider {
    private static final Map<String, String> KEYS = new ConcurrentHashMap<>();

    private SignKeyProvider() {
    }

    public static void setKey(String appKey, String key) {
        // Both arguments must be non-null, because ConcurrentHashMap throws NullPointerException
        // otherwise; a second call for the same app key replaces the first key.
        KEYS.put(appKey, key);
    }

    public static String getKey(String appKey) {
        String key = appKey == null ? null : KEYS.get(appKey);
        // A null or unregistered app key falls back to String.valueOf(appKey), which gives the
        // text "null" for a null key.
        return key != null ? key : String.valueOf(appKey);
    }
}
