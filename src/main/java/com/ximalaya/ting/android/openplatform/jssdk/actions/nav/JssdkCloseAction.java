/*
 * Answers a close call from the page with a success response and then closes the page context it
 * came from.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.nav;

import core.lib.base.android.page.PageContext;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

public class JssdkCloseAction extends BaseAction {

    @Override
    public void doAction(PageContext context, JSONObject paramsObj, final BaseJsSdkAction.ResponseCallback callback, final Component container, final String targetViewUri) {
        // The success response goes out before context.close() and only when callback.enabled is
        // set; the page is closed whether or not an answer was sent.
        NativeResponse nativeResponse = NativeResponse.success();
        if (callback.enabled) {
            callback.onResponse(nativeResponse);
        }
        context.close();
    }

    /**
     * Returns false for needStatRunloop, like every other action shown here.
     */
    @Override
    public boolean needStatRunloop() {
        return false;
    }
}
