/*
 * Maps the bridge action names xmPay, wxPay, aliPay and autoRenew to their action classes when the
 * provider is constructed.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.payment;

import com.ximalaya.ting.android.hybridview.jsapi.JsProvider;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class PaymentActions extends JsProvider {
    public PaymentActions() {
        AppMethodBeat.i(40559);
        registerActionClass("xmPay", XmPayAction.class);
        registerActionClass("wxPay", WxPayAction.class);
        registerActionClass("aliPay", AliPayAction.class);
        registerActionClass("autoRenew", AutoRenewAction.class);
        AppMethodBeat.o(40559);
    }
}
