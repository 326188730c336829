/*
 * Hands a serialised payment request to PayHelper for the given activity and converts its
 * asynchronous PayResult into a NativeResponse for the script callback.
 */
package com.ximalaya.ting.android.openplatform.jssdk.pay;

import android.app.Activity;
import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.openplatform.manager.pay.PayHelper;
import com.ximalaya.ting.android.routeservice.service.pay.PayResult;
import com.ximalaya.ting.android.routeservice.service.pay.PayService;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONException;

public final class PayExecutor {
    private Activity activity;

    public PayExecutor(Activity activity) {
        this.activity = activity;
    }

    public final void pay(String paramJSON, JsAction.Callback callback) throws JSONException {
        AppMethodBeat.i(40996);
        // PayAction always passes JSONObject.toString(), which is never empty, so this guard only
        // matters for other callers.
        if (TextUtils.isEmpty(paramJSON)) {
            AppMethodBeat.o(40996);
            return;
        }

        final PayHelper payHelper = new PayHelper(activity);

        payHelper.pay(paramJSON, new PayService.PayCallback() {
            @Override
            public final void onPayResult(PayResult payResult) {
                AppMethodBeat.i(40047);
                // Code 0 keeps the code and uses the result's message or a default success text;
                // any other code becomes -1 with its message or a default failure text, e.g. code
                // 6 with an empty message gives -1 and the failure text; a null result gives -1
                // with a fixed error text.
                if (payResult != null)
                    if (payResult.code == 0) {
                        callback.invoke(new NativeResponse(payResult.code, TextUtils.isEmpty(payResult.message) ? "支付成功" : payResult.message));
                    } else {
                        callback.invoke(new NativeResponse(-1L, TextUtils.isEmpty(payResult.message) ? "支付失败" : payResult.message));
                    }
                else
                    callback.invoke(new NativeResponse(-1L, "支付异常"));
                AppMethodBeat.o(40047);
            }
        });
        AppMethodBeat.o(40996);
    }
}
