/*
 * Reports which payment channels the page may offer: WeChat Pay is listed first only when the
 * WeChat app is installed and new enough, and Alipay and xmpay are always appended, giving a JSON
 * array in a success response.
 */
package com.ximalaya.ting.android.openplatform.jssdk.pay;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;
import com.ximalaya.ting.android.openplatform.config.AppConfig;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayChannelsAction extends PageJsAction {
    public PayChannelsAction() {
    }

    @Override
    public final void handlePage(HybridPage page, JSONObject params, JsAction.Callback callback, Component sender, String tag) {
        AppMethodBeat.i(39963);
        super.handlePage(page, params, callback, sender, tag);
        List list = new ArrayList();
        // The API object is made from the application context with the app id from AppConfig and
        // signature checking turned off.
        IWXAPI api = WXAPIFactory.createWXAPI(page.getActivity().getApplicationContext(), AppConfig.weixinAppId, false);
        // WeChat must be installed and its API level high enough for payment
        boolean flag = api.isWXAppInstalled() && api.getWXAppSupportAPI() >= 570425345;
        if (flag) {
            list.add("wxpay");
        }

        list.add("alipay");
        list.add("xmpay");
        // Example results are ["wxpay","alipay","xmpay"] or, without WeChat, ["alipay","xmpay"];
        // the order follows insertion.
        JSONArray array = new JSONArray(list);
        NativeResponse resp = NativeResponse.successWithData(array);
        callback.invoke(resp);
        AppMethodBeat.o(39963);
    }
}
