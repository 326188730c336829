/*
 * Process-wide holder that pairs each pending WXCallback with its transaction key. register stores
 * a callback, dispatch removes it and calls it, and unregister drops it without calling. The map
 * is guarded by the instance lock. dispatch calls onResult outside that lock, so a callback may
 * register or unregister others without blocking.
 */
package com.ximalaya.ting.android.wxcallback.wxsharelogin;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat callbacks waiting for their answer, keyed by the request's transaction. A later register
 * under the same key replaces the earlier callback; an answer is handed to its callback once.
 */
public final class CallbackRegistry {
    private final Map<String, WXCallback> callbacks = new HashMap<>();

    private CallbackRegistry() {
    }

    public static CallbackRegistry getInstance() {
        return Holder.getInstance();
    }

    /**
     * The nested holder creates the single instance on first use; class initialisation makes that
     * creation thread-safe.
     */
    public static final class Holder {
        private static final CallbackRegistry instance = new CallbackRegistry();

        public static CallbackRegistry getInstance() {
            return instance;
        }
    }

    public synchronized void register(WXCallback callback) {
        // A callback with a null key is ignored and can never be reached.
        if (callback != null && callback.getKey() != null) {
            callbacks.put(callback.getKey(), callback);
        }
    }

    public synchronized void unregister(String key) {
        // An unknown or null key does nothing.
        callbacks.remove(key);
    }

    /**
     * Hands WeChat's answer to the callback registered under key and drops it; false when none
     * waits.
     */
    public boolean dispatch(String key, boolean success, String payload, int errorCode) {
        // Removing under the lock means two dispatches for the same key cannot both find the
        // callback.
        WXCallback callback;
        synchronized (this) {
            callback = key == null ? null : callbacks.remove(key);
        }
        if (callback == null) {
            return false;
        }
        // onResult runs on the caller's thread; if it throws, the exception reaches the caller
        // after the entry is already gone.
        callback.onResult(success, payload, errorCode);
        return true;
    }
}
