/*
 * Creates an AliPayAction bound to the given activity. PayActionManager.init instantiates this
 * class by name through reflection and registers it under "Alipay", so it must keep a public
 * no-argument constructor.
 */
package com.ximalaya.ting.android.pay.alipay;

import android.app.Activity;

import com.ximalaya.ting.android.routeservice.service.pay.IPayActionFactory;
import com.ximalaya.ting.android.routeservice.service.pay.PayService;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class ReflectAliPayActionFactory implements IPayActionFactory<AliPayRequest> {

    @Override
    public PayService<AliPayRequest> createPayAction(Activity activity) {
        AppMethodBeat.i(43533);
        AliPayAction aliPayAction = new AliPayAction(activity);
        AppMethodBeat.o(43533);
        return aliPayAction;
    }
}
