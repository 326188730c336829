/*
 * Lets a page subscribe to its own resume, mirroring PagePauseAction. There is one listener per
 * page context, registered on the first call and handed the newest callback on each later call.
 * The listener answers success on onResume and whenever the page becomes visible to the user.
 * onDestroy and reset remove the entry and null the callback, so the listener, which stays
 * registered, stops answering.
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

/**
 * 页面显示动作
 */
public class PageResumeAction extends BaseAction {

    /**
     * Weak keys let a page context be collected even while it has an entry here. Each context
     * holds at most one listener.
     */
    public WeakHashMap<PageContext, ResumeLifeCycleListener> lifeCycleListeners = new WeakHashMap<>();

    @Override
    public void doAction(PageContext context, JSONObject paramsObj, final BaseJsSdkAction.ResponseCallback callback, Component container, final String targetViewUri) {

        // A repeat call replaces the callback instead of registering a second listener, which
        // would answer every resume twice.
        ResumeLifeCycleListener listener = lifeCycleListeners.get(context);

        if (listener != null) {
            listener.setCallback(callback);
        } else {
            ResumeLifeCycleListener lifeCycleListener = new ResumeLifeCycleListener(callback);
            context.registerLifeCycleListener(lifeCycleListener);
            lifeCycleListeners.put(context, lifeCycleListener);
        }
    }

    @Override
    public void onDestroy(PageContext context) {
        // Removing the entry alone would leave the registered listener answering the old callback,
        // so the callback is cleared as well.
        ResumeLifeCycleListener listener = lifeCycleListeners.remove(context);
        if (listener != null) {
            listener.setCallback(null);
        }
    }

    @Override
    public void reset(PageContext context) {
        // After reset, the context has no entry, so the next doAction registers a new listener
        // next to the old, silenced one.
        ResumeLifeCycleListener listener = lifeCycleListeners.remove(context);
        if (listener != null) {
            listener.setCallback(null);
        }
    }


    @Override
    public boolean needStatRunloop() {
        return false;
    }

    class ResumeLifeCycleListener extends IlifeCycleListener.DefaultLifeCycleListener {

        public BaseJsSdkAction.ResponseCallback callback;

        public ResumeLifeCycleListener(BaseJsSdkAction.ResponseCallback callback) {
            this.callback = callback;
        }


        @Override
        public void onResume() {
            // onResume and a change to visible each send their own success, so one return to the
            // page may answer more than once. A null callback means the subscription was cleared.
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
                // Only a change to visible answers here; a change to invisible is answered by
                // PagePauseAction's listener.
                if (visible) {
                    LogUtils.log("HybridFragment", "PageResumeAction call");
                    NativeResponse nativeResponse = NativeResponse.success();
                    if (callback.enabled) {
                        callback.onResponse(nativeResponse);
                    }
                }
            }
        }
    }

}
