/*
 * Closes the shared loading dialog when a page calls "hideLoading", then replies with success. If
 * the host of the page's last loaded URL is component.xm, it first hides the page's tip view,
 * passing 200 as the argument.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.ui;

import android.net.Uri;

import core.lib.base.app.page.PageContext;
import core.lib.base.app.platform.jssdk.actions.ui.widget.LoadingManager;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

public class HideLoadingAction extends BaseAction {
    @Override
    public boolean needStatRunloop() {
        return false;
    }

    @Override
    public void doAction(PageContext pageContext, JSONObject param, BaseJsSdkAction.ResponseCallback callback, Component component, String tag) {
        String url = pageContext.getWebViewLastLoadUrl();
        Uri uri = Uri.parse(url);
        if ("component.xm".equals(uri.getHost())) {
            pageContext.getTipView().hide(200);
        }
        // The dismiss goes through the shared LoadingManager singleton, so it closes the dialog
        // that ShowLoadingAction stored there.
        LoadingManager.Holder.INSTANCE.dismiss();
        NativeResponse response = NativeResponse.success();
        // The reply is sent only when the callback is enabled; otherwise the call finishes without
        // answering.
        if(callback.enabled){
            callback.onResponse(response);
        }
    }
}
