/*
 * Handles the bridge call for an Alipay payment by tagging the request arguments with type
 * "alipay" and passing them to the shared PayAction handling.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.payment;

import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONException;
import org.json.JSONObject;

public class AliPayAction extends com.ximalaya.ting.android.openplatform.jssdk.pay.PayAction {

    @Override
    public final void handlePage(HybridPage hybridPage, JSONObject args, JsAction.Callback callback, Component component, String str) {
        AppMethodBeat.i(40645);
        try {
            // Null args go to the superclass untouched, with no type tag added.
            if (args != null) {
                args.put("type", "alipay");
            }
            super.handlePage(hybridPage, args, callback, component, str);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.invoke(NativeResponse.withCode(-1L, "json exception"));
        }
        AppMethodBeat.o(40645);
    }
}
