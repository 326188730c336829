/*
 * Handles the page-level close call from script: it answers the caller with a success response and
 * then closes the hybrid page the call came from.
 */
package com.ximalaya.ting.android.openplatform.jssdk.close;

import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;

public class CloseAction extends PageJsAction {

    @Override
    public final void handlePage(HybridPage page, JSONObject params, JsAction.Callback callback, Component sender, String tag) {

        AppMethodBeat.i(40650);
        super.handlePage(page, params, callback, sender, tag);
        // The reply is sent before page.close(), so it goes out while the page is still open.
        callback.invoke(NativeResponse.success());
        page.close();
        AppMethodBeat.o(40650);

    }
}
