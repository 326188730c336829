/*
 * Reads payType and params from the order JSON and looks up PayModule through ServiceManager. It
 * asks the module for an "Alipay" or "WxPay" PayService and hands the request built from params,
 * with the caller's callback, to that service's pay. Every check that fails before that point ends
 * in fail. fail reports code -1 with a fixed message, or does nothing when the callback is null.
 */
package com.ximalaya.ting.android.openplatform.manager.pay;

import android.app.Activity;

import com.ximalaya.ting.android.pay.alipay.AliPayRequest;
import com.ximalaya.ting.android.pay.wxpay.WxPayRequest;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.pay.PayModule;
import com.ximalaya.ting.android.routeservice.service.pay.PayResult;
import com.ximalaya.ting.android.routeservice.service.pay.PayService;

import org.json.JSONObject;

/**
 * Pays an order given as JSON through the pay module: "payType" 1 is Alipay ("params.payInfo"),
 * 2 is WeChat (the "params" of the WeChat pay request). Every outcome reaches the callback.
 */
public class PayHelper {
    private final Activity activity;

    public PayHelper(Activity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    public void pay(String orderJson, PayService.PayCallback callback) {
        JSONObject order;
        try {
            order = new JSONObject(orderJson);
        } catch (Exception e) {
            // Any exception while parsing the order ends here, before params or the pay module are
            // touched.
            fail(callback, "\u53c2\u6570\u9519\u8bef");
            return;
        }
        JSONObject params = order.optJSONObject("params");
        PayModule module = ServiceManager.Holder.getInstance().getService(PayModule.class);
        if (params == null || module == null) {
            // params is tested first, so when both are missing the message is the params one.
            fail(callback, params == null ? "\u53c2\u6570\u9519\u8bef" : "\u652f\u4ed8\u5f02\u5e38");
            return;
        }
        // optInt gives 0 for a missing or non-numeric payType, which falls to the type error
        // below.
        int payType = order.optInt("payType");
        PayService payService;
        Object request;
        if (payType == 1) {
            payService = module.createPayment(activity, "Alipay");
            request = new AliPayRequest(params.optString("payInfo"));
        } else if (payType == 2) {
            payService = module.createPayment(activity, "WxPay");
            // Each missing WeChat field is passed as optString's empty default; none is checked
            // here.
            request = new WxPayRequest(params.optString("appid"), params.optString("partnerid"),
                    params.optString("prepayid"), params.optString("noncestr"), params.optString("timestamp"),
                    params.optString("package"), params.optString("sign"));
        } else {
            fail(callback, "type\u53c2\u6570\u9519\u8bef");
            return;
        }
        if (payService == null) {
            // createPayment returned no service for the chosen type.
            fail(callback, "\u652f\u4ed8\u5f02\u5e38");
            return;
        }
        // From here, whether and when the callback is told depends on the PayService.
        payService.pay(request, callback);
    }

    private static void fail(PayService.PayCallback callback, String message) {
        if (callback != null) {
            PayResult result = new PayResult();
            result.code = -1;
            result.message = message;
            callback.onPayResult(result);
        }
    }
}
