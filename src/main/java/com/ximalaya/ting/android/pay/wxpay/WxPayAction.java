/*
 * Starts a WeChat payment from a WxPayRequest through the WeChat Open SDK. The API object is built
 * once per action from WxPayConfig.appId, so the id must be set before construction. pay only
 * sends the request. The outcome reaches XMWXPayEntryActivity, which finds the caller's listener
 * through the callback that pay stores in PayModule.
 */
package com.ximalaya.ting.android.pay.wxpay;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.pay.PayModule;
import com.ximalaya.ting.android.routeservice.service.pay.PayResult;
import com.ximalaya.ting.android.routeservice.service.pay.PayService;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class WxPayAction implements PayService {
    private IWXAPI api;

    @Override
    public final void pay(Object iPayRequest, PayService.PayCallback IPayListener) {
        AppMethodBeat.i(43536);
        WxPayRequest request = iPayRequest instanceof WxPayRequest ? (WxPayRequest) iPayRequest : null;
        if (request == null || !(request instanceof WxPayRequest)) {
            if (IPayListener != null) {
                PayResult result = new PayResult();
                result.code = -1;
                result.message = "微信支付IPayRequest必须是WxPayRequest";
                IPayListener.onPayResult(result);
            }
            AppMethodBeat.o(43536);
            return;
        }
        // Stored here because sendReq returns before the payment finishes; the entry activity
        // later invokes this listener and removes it.
        PayModule payModule = ServiceManager.Holder.getInstance().getService(PayModule.class);
        if (payModule != null) {
            payModule.setPayCallback(IPayListener);
        }
        // Each signed field is copied unchanged from the request.
        PayReq req = new PayReq();
        req.appId = request.getAppid();
        req.partnerId = request.getPartnerid();
        req.prepayId = request.getPrepayid();
        req.nonceStr = request.getNoncestr();
        req.timeStamp = request.getTimestamp();
        req.packageValue = request.getPackageValue();
        req.sign = request.getSign();
        api.sendReq(req);
        AppMethodBeat.o(43536);
    }

    public WxPayAction(Activity activity) {
        AppMethodBeat.i(43534);
        api = WXAPIFactory.createWXAPI(activity, WxPayConfig.appId, false);
        AppMethodBeat.o(43534);
    }

    @Override
    public final boolean isAvailable() {
        AppMethodBeat.i(43535);
        // True only when the API exists, WeChat is installed, and its reported supported API level
        // is at least 0x22000001.
        if(api != null && api.isWXAppInstalled() && api.getWXAppSupportAPI() >= 0x22000001){
            AppMethodBeat.o(43535);
            return true;
        }
        AppMethodBeat.o(43535);
        return false;
    }
}
