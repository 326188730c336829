/*
 * Lets the page tell the native side its script is ready: the page context is notified and the
 * call is always answered with success.
 */
package com.ximalaya.ting.android.hybridview.provider.env;

import lib.hybrid.bridge.core.web.PageContext;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

/**
 * 网页主动告诉客户端，页面加载完毕，可以进行其它操作
 *
 */
public class JsReadyAction extends BaseAction {

    @Override
    public void doAction(PageContext pageContext, JSONObject params, BaseJsSdkAction.ResponseCallback cb, Component component, String host) {
        if (pageContext != null) {
            // A null page context skips the notification but still gets a success response.
            pageContext.onJsReady();
        }
        NativeResponse response = NativeResponse.success();
        if (cb.enabled) {
            cb.onResponse(response);
        }
    }

    @Override
    public boolean needStatRunloop() {
        // Returning false keeps this call out of the stat runloop.
        return false;
    }
}
