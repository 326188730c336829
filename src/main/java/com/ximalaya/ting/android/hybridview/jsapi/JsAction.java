package com.ximalaya.ting.android.hybridview.jsapi;

import com.ximalaya.ting.android.hybridview.HybridHost;
import com.ximalaya.ting.android.hybridview.HybridListener;
import com.ximalaya.ting.android.hybridview.NativeResponse;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * JSAPI 호출을 구현합니다.
 */
public abstract class JsAction extends HybridListener.NoOpListener {
    /**
     * Callbacks are kept per host. Weak keys mean this map alone does not keep a host reachable;
     * the callbacks, which may hold their host, are held weakly too.
     */
    private WeakHashMap<HybridHost, LinkedList<WeakReference<JsAction.Callback>>> callbacks = new WeakHashMap<HybridHost, LinkedList<WeakReference<JsAction.Callback>>>();

    public void handle(HybridHost host, JSONObject data, Callback resultListener, String callbackId) {
        // Registering as a listener is what delivers onAttach, which later cancels these
        // callbacks.
        host.addListener(this);
        LinkedList<WeakReference<Callback>> callbacks = this.callbacks.get(host);
        if (callbacks == null) {
            this.callbacks.put(host, callbacks = new LinkedList<WeakReference<Callback>>());
        }
        callbacks.add(new WeakReference<Callback>(resultListener));
    }

    @Override
    public void onAttach(HybridHost host) {
        // When the host attaches again, every callback gathered for it is disabled and forgotten,
        // so results from earlier requests are dropped. Null and collected entries are skipped.
        LinkedList<WeakReference<Callback>> callbacks = this.callbacks.remove(host);
        if (callbacks != null && callbacks.size() > 0) {
            for (WeakReference<Callback> ref : callbacks) {
                Callback callback = ref.get();
                if (callback != null) {
                    callback.active = false;
                }
            }
        }
    }

    public abstract static class Callback {
        /**
         * Once false, invoke silently discards results.
         */
        boolean active = true;

        public final void invoke(NativeResponse result) {
            if (active) {
                onResult(result);
            }
        }

        protected abstract void onResult(NativeResponse result);
    }

}
