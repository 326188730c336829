/*
 * Creates a WxPayAction for the given activity. PayActionManager.init loads this class by name and
 * registers it under "WxPay", so it must keep a public no-argument constructor.
 */
package com.ximalaya.ting.android.pay.wxpay;

import android.app.Activity;

import com.ximalaya.ting.android.routeservice.service.pay.IPayActionFactory;
import com.ximalaya.ting.android.routeservice.service.pay.PayService;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class ReflectWXPayActionFactory implements IPayActionFactory<WxPayRequest> {

    @Override
    public PayService<WxPayRequest> createPayAction(Activity activity) {
        AppMethodBeat.i(43537);
        WxPayAction wxPayAction = new WxPayAction(activity);
        AppMethodBeat.o(43537);
        return wxPayAction;
    }
}
