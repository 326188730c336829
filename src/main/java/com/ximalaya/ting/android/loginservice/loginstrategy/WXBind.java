/*
 * Requests a WeChat authorization code for account binding and passes it, with the third-party id,
 * to the caller's IBindCallBack. getBindKey checks that the WeChat app is installed and checks its
 * supported API level. It then registers a WXCallback built with transaction "6" in
 * CallbackRegistry and sends the SendAuth request, and the registry delivers the result to that
 * callback. Unlike the other bind strategies here, it reports through bindCallBack directly and
 * checks for null before every call.
 */
package com.ximalaya.ting.android.loginservice.loginstrategy;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ximalaya.ting.android.loginservice.ConstantsForLogin;
import com.ximalaya.ting.android.loginservice.bindstrategy.AbBindStrategy;
import com.ximalaya.ting.android.loginservice.bindstrategy.BindFailMsg;
import com.ximalaya.ting.android.loginservice.bindstrategy.IBindCallBack;
import com.ximalaya.ting.android.wxcallback.wxsharelogin.CallbackRegistry;
import com.ximalaya.ting.android.wxcallback.wxsharelogin.WXCallback;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;
import java.util.Map;

public class WXBind extends AbBindStrategy {

    @Override
    public void getBindKey(Activity activity, final IBindCallBack bindCallBack) {
        AppMethodBeat.i(9526);
        IWXAPI api = WXAPIFactory.createWXAPI(activity, ConstantsForLogin.WEIXIN_APP_ID, true);
        // A missing app gives code 8, and an app whose supported API level is below 620823552
        // gives code 9. Either way nothing is registered or sent.
        if (!api.isWXAppInstalled()) {
            if (bindCallBack!=null){
                bindCallBack.onBindError(BindFailMsg.createBindFailMsgByCode(8));
            }
            AppMethodBeat.o(9526);
            return;
        } else if (api.getWXAppSupportAPI() < 620823552) {
            if (bindCallBack!=null){
                bindCallBack.onBindError(BindFailMsg.createBindFailMsgByCode(9));
            }
            AppMethodBeat.o(9526);
            return;
        }

        // The app id is registered with the API before the request is built and sent.
        api.registerApp(ConstantsForLogin.WEIXIN_APP_ID);
        final SendAuth.Req ret = new SendAuth.Req();
        ret.scope = ConstantsForLogin.WEIXIN_SCOPE;
        ret.state = "demo_audio";
        // The callback below is created with this transaction string, while WXLogin uses "5" for
        // its own callback.
        ret.transaction = "6";
        // The callback is registered before sendReq, so it is already in the registry when the
        // request goes out.
        CallbackRegistry.Holder.getInstance().register(new WXCallback(ret.transaction) {
            @Override
            public void onResult(boolean result, String payload, int errCode) {
                AppMethodBeat.i(9530);
                if (result) {
                    if (bindCallBack != null) {
                        Map<String, String> params = new HashMap<>();
                        // On success the payload is sent under the key code, together with the
                        // third-party id for login flag 4.
                        params.put("code", payload);
                        params.put("thirdpartyId", ConstantsForLogin.getThirdIdByLoginFlag(4)+"");
                        bindCallBack.onBindInfoCallBack(params);
                    }
                } else {
                    // A user cancel maps to code 5, and every other failure maps to code 4.
                    if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                        if (bindCallBack != null) {
                            bindCallBack.onBindError(BindFailMsg.createBindFailMsgByCode(5));
                            AppMethodBeat.o(9530);
                            return;
                        }
                    } else {
                        if (bindCallBack != null) {
                            bindCallBack.onBindError(BindFailMsg.createBindFailMsgByCode(4));
                        }
                    }
                }
                AppMethodBeat.o(9530);
            }
        });
        api.sendReq(ret);
        AppMethodBeat.o(9526);
    }
}
