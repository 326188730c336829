/*
 * Adapts JS SDK actions to page contexts. Calls with a PageContext reach overloads that also
 * receive the page's component and page name, while other contexts only get the base bookkeeping.
 */
package com.ximalaya.ting.android.hybridview.provider;

import android.support.annotation.CallSuper;

import lib.hybrid.base.core.bridge.HybridContext;
import lib.hybrid.base.core.bridge.PageContext;

import com.ximalaya.ting.android.hybridview.component.Component;

import org.json.JSONObject;

/**
 * Narrows the lifecycle to PageContext; onDestroy and reset forward only page contexts to the
 * PageContext overloads.
 */
public abstract class BaseAction extends BaseJsSdkAction {

    @Override
    @CallSuper
    public void doAction(HybridContext context, JSONObject args, ResponseCallback callback, String version) {
        // Super runs first, so the context registers this listener and queues the callback before
        // the page overload may respond.
        super.doAction(context, args, callback, version);
        if(context instanceof PageContext){
            PageContext page = (PageContext) context;
            doAction(page, args, callback, page.getComp(), page.getCompPage());
        }
    }

    @Override
    public void onDestroy(HybridContext context) {
        if (context instanceof PageContext) {
            onDestroy((PageContext) context);
        }
        // Removes the queued callbacks without disabling them, as the base onDestroy does.
        pendingCallbacks.remove(context);
    }

    @CallSuper
    public void onDestroy(PageContext context){
    }

    @Override
    public void reset(HybridContext context) {
        if (context instanceof PageContext) {
            reset((PageContext) context);
        }
        // The page reset runs before super disables and drops the context's callbacks.
        super.reset(context);
    }


    @CallSuper
    public void reset(PageContext context) {
    }

    @CallSuper
    public void doAction(PageContext context, JSONObject args, ResponseCallback callback, Component comp, String compPage) {
    }

    public abstract boolean needStatRunloop();

}
