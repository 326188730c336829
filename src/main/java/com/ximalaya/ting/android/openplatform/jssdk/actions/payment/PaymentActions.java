package com.ximalaya.ting.android.openplatform.jssdk.actions.payment;

import com.ximalaya.ting.android.hybridview.jsapi.JsProvider;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class PaymentActions extends JsProvider {
    public PaymentActions() {
        AppMethodBeat.i(40559);
        // Each name is the action a page calls; each class handles that name.
        registerAction("xmPay", XmPayAction.class);
        registerAction("wxPay", WxPayAction.class);
        registerAction("aliPay", AliPayAction.class);
        registerAction("autoRenew", AutoRenewAction.class);
        AppMethodBeat.o(40559);
    }
}
