/*
 * Implements the payment provider on top of the route service's pay module and the app's account
 * and signing utilities. getPaySupportInfo probes the pay module for a WeChat payment on the
 * current activity. pay hands every request to one lazily created PayHelper. signParams signs a
 * caller's map only when a user is logged in. Each method pairs AppMethodBeat.i and
 * AppMethodBeat.o with the same number, and every return path calls o first.
 */
package com.ximalaya.ting.android.openplatform.manager.pay;

import android.app.Activity;
import android.content.Context;

import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.config.AppConfig;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.openplatform.util.ParamSigner;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.pay.PayModule;
import com.ximalaya.ting.android.routeservice.service.pay.PayService;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

public class PayProviderImpl implements PayProvider {

    /**
     * Created on the first pay call with that call's activity and reused afterwards, so later
     * calls keep using the first activity.
     */
    PayHelper payHelper = null;

    @Override
    public final String getPaySupportInfo() {
        AppMethodBeat.i(40715);
        Activity fragment = OpenPlatform.getCurrentActivity();
        PayModule module = ServiceManager.Holder.getInstance().getService(PayModule.class);
        PayService mPayService = module == null ? null : module.createPayment(fragment, "WxPay");
        // wxpay is true only when the pay module exists, returns a payment and reports it
        // available; alipay is always written as true.
        String paySupport = "{\"wxpay\":" + ((mPayService != null) && mPayService.isAvailable()) +
                ", \"wxid\": \"" + AppConfig.weixinAppIdForPay  +
                "\", \"alipay\": true" +
                "}";
        AppMethodBeat.o(40715);
        return paySupport;
    }

    @Override
    public final void pay(Activity activity, String payName, PayService.PayCallback callback) {
        AppMethodBeat.i(40716);
        if (payHelper == null) {
            payHelper = new PayHelper(activity);
        }
        payHelper.pay(payName, callback);
        AppMethodBeat.o(40716);
    }

    @Override
    public void init(Context mCtx) {

    }

    @Override
    public final String signParams(Map<String, String> paramsKeyValue) {
        AppMethodBeat.i(40717);
        // A missing application, missing user info, or a uid of zero or below returns null without
        // touching the map.
        if(OpenPlatform.getApplication() == null
                || AccountManager.getInstance().getUserInfo() == null
                || AccountManager.getInstance().getUserInfo().getUid() <= 0) {
            AppMethodBeat.o(40717);
            return null;
        }
        ParamSigner signer = ParamSigner.from(OpenPlatform.getApplication());
        Map<String, String> signResult = signer.sign(paramsKeyValue);

        String signature = null;
        OpenPlatform.getApplication();
        // The signer's result map, not the caller's map, is what gets signed with mode 1. The
        // caller's map then receives the signature through put, so it must be mutable.
        signature = EncryptUtil.getInstance().signWithMode(signResult, 1);
        paramsKeyValue.put("signature", signature);
        AppMethodBeat.o(40717);
        return signature;
    }
}
