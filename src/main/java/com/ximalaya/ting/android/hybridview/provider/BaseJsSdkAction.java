/*
 * Base for JS SDK actions that keeps, per context, the callbacks of calls made through it.
 * doAction registers the action as a lifecycle listener of the context and queues the callback.
 * reset disables every queued callback so later responses are dropped, while onDestroy only
 * forgets them.
 */
package com.ximalaya.ting.android.hybridview.provider;

import android.support.annotation.CallSuper;

import lib.hybrid.base.core.bridge.HybridObject;
import lib.hybrid.base.core.bridge.HybridContext;

import com.ximalaya.ting.android.hybridview.IlifeCycleListener;
import com.ximalaya.ting.android.hybridview.NativeResponse;

import java.util.LinkedList;
import java.util.WeakHashMap;

import org.json.JSONObject;

public abstract class BaseJsSdkAction extends IlifeCycleListener.DefaultLifeCycleListener implements HybridObject{

    /**
     * Weak keys let an entry go once its context is no longer reachable. Nothing here removes a
     * callback after it answers; a list is cleared only by reset or onDestroy.
     */
    public WeakHashMap<HybridContext, LinkedList<ResponseCallback>>
            pendingCallbacks = new WeakHashMap<>();

    public static abstract class ResponseCallback {
        /**
         * Once this is false, deliver drops every response; reset sets it to false and nothing
         * here sets it back.
         */
        public boolean enabled = true;

        public abstract void onResponse(NativeResponse response);

        public final void deliver(NativeResponse response) {
            if (enabled) {
                onResponse(response);
            }
        }

    }

    @CallSuper
    public void doAction(HybridContext context, JSONObject args, ResponseCallback callback, String version) {
        context.registerLifeCycleListener(this);
        LinkedList<ResponseCallback> callbacks = pendingCallbacks.get(context);
        if (callbacks == null) {
            callbacks = new LinkedList<>();
            pendingCallbacks.put(context, callbacks);
        }
        callbacks.add(callback);
    }

    @Deprecated
    public NativeResponse doActionSync(HybridContext context, JSONObject args, String version){
        // The default sync result is null, and ActionProvider.execSync passes it through
        // unchanged.
        return null;
    }

    @CallSuper
    @Override
    public void onDestroy(HybridContext context) {
        pendingCallbacks.remove(context);
    }

    @CallSuper
    @Override
    public void reset(HybridContext context) {
        LinkedList<ResponseCallback> callbacks = pendingCallbacks.remove(context);
        if (callbacks != null && callbacks.size() > 0) {
            for (ResponseCallback cb : callbacks) {
                if (cb != null) {
                    cb.enabled = false;
                }
            }
        }
    }

    public boolean isUploadLogWhenCallH5(){
        return true;
    }
}
