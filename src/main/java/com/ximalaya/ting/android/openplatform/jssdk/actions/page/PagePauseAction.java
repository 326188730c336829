/*
 * Lets a page subscribe to its own pause. The first call for a page context registers one listener
 * on that context; later calls only swap the callback the listener answers. The listener sends
 * success on onPause and when the page turns invisible to the user. onDestroy and reset drop the
 * context's entry and null the callback, which silences the listener while it stays registered.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.page;

import core.lib.base.android.page.PageContext;
import core.lib.base.android.log.LogUtils;

import com.ximalaya.ting.android.hybridview.IlifeCycleListener;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import java.util.WeakHashMap;

import org.json.JSONObject;

public class PagePauseAction extends BaseAction {

    /**
     * Keyed weakly by page context, so an entry does not by itself keep a context alive. The map
     * holds at most one listener per context.
     */
    public WeakHashMap<PageContext, PauseLifeCycleListener> lifeCycleListeners = new WeakHashMap<>();

    @Override
    public void doAction(PageContext context, JSONObject paramsObj, final
    BaseJsSdkAction.ResponseCallback callback, Component container, final String targetViewUri) {
        // Reusing the stored listener stops repeated calls from registering duplicate listeners,
        // each of which would answer the same pause. Only the newest callback is answered.
        PauseLifeCycleListener listener = lifeCycleListeners.get(context);

        if (listener != null) {
            listener.setCallback(callback);
        } else {
            PauseLifeCycleListener lifeCycleListener = new PauseLifeCycleListener(callback);
            context.registerLifeCycleListener(lifeCycleListener);
            lifeCycleListeners.put(context, lifeCycleListener);
        }
    }

    @Override
    public void onDestroy(PageContext context) {
        // The listener is not unregistered from the context, so nulling its callback is what makes
        // its later events do nothing.
        PauseLifeCycleListener listener = lifeCycleListeners.remove(context);
        if (listener != null) {
            listener.setCallback(null);
        }
    }

    @Override
    public void reset(PageContext context) {
        // Performs the same cleanup as onDestroy, so the next doAction on this context registers a
        // fresh listener, and the old one stays registered with a null callback.
        PauseLifeCycleListener listener = lifeCycleListeners.remove(context);
        if (listener != null) {
            listener.setCallback(null);
        }
    }

    @Override
    public boolean needStatRunloop() {
        return false;
    }

    class PauseLifeCycleListener extends IlifeCycleListener.DefaultLifeCycleListener {

        public BaseJsSdkAction.ResponseCallback callback;

        public PauseLifeCycleListener(BaseJsSdkAction.ResponseCallback callback) {
            this.callback = callback;
        }


        @Override
        public void onPause() {
            // Each pause event answers separately, so onPause and a change to invisible can each
            // send a success. A null callback means the entry was removed by onDestroy or reset.
            if (callback != null) {
                NativeResponse nativeResponse = NativeResponse.success();
                if (callback.enabled) {
                    callback.onResponse(nativeResponse);
                }
            }
        }


        public void setCallback(BaseJsSdkAction.ResponseCallback callback) {
            this.callback = callback;
        }

        @Override
        public void visibleToUserChanged(boolean visible) {
            if (callback != null) {
                // Only a change to invisible answers here. Becoming visible is what
                // PageResumeAction's listener answers.
                if (!visible) {
                    LogUtils.log("HybridFragment", "PagePauseAction call");
                    NativeResponse nativeResponse = NativeResponse.success();
                    if (callback.enabled) {
                        callback.onResponse(nativeResponse);
                    }
                }
            }
        }
    }

}
