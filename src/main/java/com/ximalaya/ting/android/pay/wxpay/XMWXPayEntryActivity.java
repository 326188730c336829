/*
 * Receives WeChat's payment response, turns it into a PayResult and hands it to the listener that
 * WxPayAction.pay stored in PayModule. Both onCreate and onNewIntent pass the intent to the API,
 * which calls back onResp. The activity then finishes.
 */
package com.ximalaya.ting.android.pay.wxpay;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.pay.PayModule;
import com.ximalaya.ting.android.routeservice.service.pay.PayResult;
import com.ximalaya.ting.android.routeservice.service.pay.PayService;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class XMWXPayEntryActivity extends FragmentActivity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppMethodBeat.i(43538);
        AppMethodBeat.create(this);
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WxPayConfig.appId);
        api.handleIntent(getIntent(), this);
        AppMethodBeat.o(43538);
    }

    @Override
    public void onNewIntent(Intent intent) {
        AppMethodBeat.i(43539);
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest response before it is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
        AppMethodBeat.o(43539);
    }

    /**
     * Requests from WeChat are ignored; only responses matter here.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        AppMethodBeat.i(43540);
        int code = -1;
        String message = "微信支付失败";
        String orderId = "WxPay";

        // Responses of other types, and unlisted error codes, keep code -1 and the generic failure
        // text. Listed codes pass through unchanged; for example, errCode -2 gives code -2 with
        // the cancelled message.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            if (baseResp.errCode == 0) {
                code = 0;
                message = "微信支付成功";
            } else if (baseResp.errCode == -2) {
                code = -2;
                message = "微信支付已取消";
            } else if (baseResp.errCode == -1) {
                code = -1;
                message = "微信支付时遇到错误";
            } else if (baseResp.errCode == -3) {
                code = -3;
                message = "微信支付请求发送失败";
            } else if (baseResp.errCode == -5) {
                code = -5;
                message = "微信支付未支持";
            }
        }
        PayResult payResult = new PayResult();
        payResult.code = code;
        payResult.message = message;
        // Always "WxPay", the same key PayActionManager uses for this payment type.
        payResult.orderId = orderId;
        PayModule payModule = ServiceManager.Holder.getInstance().getService(PayModule.class);
        if (payModule != null) {
            PayService.PayCallback callback = payModule.getPayCallback();
            if (callback != null) {
                callback.onPayResult(payResult);
                // Removing the listener after delivery means it gets one result; if no listener is
                // stored, the result is dropped.
                payModule.removePayCallback(callback);
            }
        }
        // Finishes on every response, whether or not a result was delivered.
        finish();
        AppMethodBeat.o(43540);
    }
}
