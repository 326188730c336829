/*
 * Keeps a registry of payment action factories keyed by order type, plus one shared payment
 * callback. init loads the WeChat and Alipay factories by class name and registers each under
 * "WxPay" or "Alipay" only if it loads. createPayment looks up the factory for an order type and
 * builds a PayService for the given activity. The callback slot lets a payment whose result
 * arrives elsewhere, such as WeChat's entry activity, find its listener later.
 */
package com.ximalaya.ting.android.pay.manager;

import android.app.Activity;
import android.content.Context;

import com.ximalaya.ting.android.routeservice.service.pay.IPayActionFactory;
import com.ximalaya.ting.android.routeservice.service.pay.PayModule;
import com.ximalaya.ting.android.routeservice.service.pay.PayService;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class PayActionManager implements PayModule {
    /**
     * Created only in init, so createPayment must not run before init.
     */
    private androidx.collection.ArrayMap<String,IPayActionFactory> payFactories;
    /**
     * Holds one listener at a time; setting another replaces it.
     */
    private PayService.PayCallback payListener;


    @Override
    public void init(Context context){
        AppMethodBeat.i(43541);
        payFactories = new androidx.collection.ArrayMap<>();
        IPayActionFactory wxPayActionFactory = loadFactory("com.ximalaya.ting.android.pay.wxpay.ReflectWXPayActionFactory");
        if (wxPayActionFactory != null) {
            registerFactory("WxPay", wxPayActionFactory);
        }
        IPayActionFactory aliPayActionFactory = loadFactory("com.ximalaya.ting.android.pay.alipay.ReflectAliPayActionFactory");
        if (aliPayActionFactory != null) {
            registerFactory("Alipay", aliPayActionFactory);
        }
        AppMethodBeat.o(43541);
    }


    private PayActionManager() {
    }

    @Override
    public final void setPayCallback(PayService.PayCallback payListener) {
        this.payListener = payListener;
    }

    @Override
    public final void removePayCallback(PayService.PayCallback payListener) {
        // Clears only when the same instance is passed, so a stale listener cannot remove a newer
        // one.
        if(this.payListener == payListener){
            this.payListener = null;
        }
    }

    @Override
    public final PayService.PayCallback getPayCallback(){
        return payListener;
    }

    private void registerFactory(String orderType, IPayActionFactory factory){
        AppMethodBeat.i(43542);
        if (factory != null && payFactories != null) {
            payFactories.put(orderType, factory);
        }
        AppMethodBeat.o(43542);
    }

    @Override
    public final PayService createPayment(Activity activity, String orderType){
        AppMethodBeat.i(43543);
        IPayActionFactory factory = payFactories.get(orderType);
        if (factory != null) {
            PayService payService = factory.createPayAction(activity);
            AppMethodBeat.o(43543);
            return payService;
        }
        AppMethodBeat.o(43543);
        // Unknown order types, and ones whose factory failed to load, yield null.
        return null;
    }

    private static IPayActionFactory loadFactory(String className){
        AppMethodBeat.i(43544);
        try {
            Class<?> clazz =  Class.forName(className);
            // Needs a public no-argument constructor. Any failure, including a missing class, is
            // logged and returns null, so init skips that payment type.
            IPayActionFactory factory = (IPayActionFactory) clazz.newInstance();
            AppMethodBeat.o(43544);
            return factory;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            AppMethodBeat.o(43544);
            return null;
        }catch (Exception e){
            e.printStackTrace();
            AppMethodBeat.o(43544);
            return null;
        }
    }

}
