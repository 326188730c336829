/*
 * Receives a cached response body, or null when no usable entry exists.
 */
package com.ximalaya.android.sleeping.cache;

public interface ResultCallback {
    void onResult(String content);
}
