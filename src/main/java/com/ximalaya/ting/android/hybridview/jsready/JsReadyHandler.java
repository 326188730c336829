/*
 * Answers the page's jsReady call: after the base page handling it calls onDestroy on the page,
 * when one is present, and then always reports success to the callback.
 */
package com.ximalaya.ting.android.hybridview.jsready;

import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;

public class JsReadyHandler extends PageJsAction {
    @Override
    public final void handlePage(HybridPage hybridPage, JSONObject argument, JsAction.Callback callback, Component hybridComponent, String url) {
        AppMethodBeat.i(32440);
        super.handlePage(hybridPage, argument, callback, hybridComponent, url);
        if (hybridPage != null) {
            hybridPage.onDestroy();
        }
        // Invoked even when hybridPage is null, so the page always receives a success response.
        callback.invoke(NativeResponse.success());
        AppMethodBeat.o(32440);
    }
}
