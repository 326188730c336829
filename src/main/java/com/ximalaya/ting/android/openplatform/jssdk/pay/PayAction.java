/*
 * Carries out a script payment request: the type parameter picks Alipay or WeChat Pay, a numeric
 * payType is written into the same params object, and the whole object is serialised and handed to
 * PayExecutor together with the script callback, which later receives the payment result. WeChat
 * Pay first checks through RouteService that a PayModule exists and that its WxPay payment reports
 * itself available; otherwise, or for an unknown type, the callback gets an error response at
 * once.
 */
package com.ximalaya.ting.android.openplatform.jssdk.pay;

import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;
import com.ximalaya.ting.android.routeservice.RouteService;
import com.ximalaya.ting.android.routeservice.service.pay.PayModule;
import com.ximalaya.ting.android.routeservice.service.pay.PayService;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayAction extends PageJsAction {

    private static final String TAG;
    private WeakHashMap<HybridPage, Object> payCallbacks;

    static {
        AppMethodBeat.i(40177);
        TAG = PayAction.class.getSimpleName();
        AppMethodBeat.o(40177);
    }

    public PayAction() {
        AppMethodBeat.i(40174);
        payCallbacks = new WeakHashMap<>();
        AppMethodBeat.o(40174);
    }

    @Override
    public void handlePage(HybridPage page, JSONObject params, JsAction.Callback callback, Component sender, String tag) {

        AppMethodBeat.i(40175);
        super.handlePage(page, params, callback, sender, tag);
        PayExecutor payHelper = new PayExecutor(page.getActivity());
        String type = params.optString("type");
        NativeResponse resp;
        try {
            if ("alipay".equals(type)) {
                try {
                    // put changes the caller's params object, so payType becomes part of the JSON
                    // string sent on.
                    params.put("payType", 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                payHelper.pay(params.toString(), callback);
            } else if ("wxpay".equals(type)) {
                try {
                    params.put("payType", 2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PayModule payModule = RouteService.ServiceManager.getInstance().getService(PayModule.class);
                PayService payService;
                if (payModule == null) {
                    payService = null;
                } else {
                    payService = payModule.createPayment(page.getActivity(),"WxPay");
                }
                // isInstalled stays false when the module or the service is missing, so any gap in
                // the lookup chain yields the not-installed error rather than an exception.
                boolean isInstalled = false;
                if (payService != null) {
                    isInstalled = payService.isAvailable();
                }
                if (isInstalled) {
                    payHelper.pay(params.toString(), callback);
                } else {
                    resp = NativeResponse.withCode(-1L, "weixin is not install");
                    callback.invoke(resp);
                }
            } else {
                resp = NativeResponse.withCode(-1L, "type参数错误");
                callback.invoke(resp);
            }
        } catch (JSONException e) {
            resp = NativeResponse.withCode(-1L, "参数错误");
            callback.invoke(resp);
            e.printStackTrace();
        }
        AppMethodBeat.o(40175);

    }

    @Override
    public final void attachPage(HybridPage page) {
        AppMethodBeat.i(40176);
        super.attachPage(page);
        payCallbacks.remove(page);
        AppMethodBeat.o(40176);
    }
}
