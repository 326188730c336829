/*
 * Requests a WeChat authorization code for sign-in and passes it to AbLoginStrategy's loginSuccess
 * as the back code of an XmLoginInfo. getAuthCode checks that WeChat is installed, registers a
 * WXCallback built with transaction "5" in CallbackRegistry, and sends the SendAuth request. The
 * callback is kept in mObserver so that release can unregister it by its key. Unlike WXBind, the
 * supported API level is checked only after a failed result.
 */
package com.ximalaya.ting.android.loginservice.loginstrategy;

import android.app.Activity;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.ximalaya.ting.android.loginservice.ConstantsForLogin;
import com.ximalaya.ting.android.loginservice.XmLoginInfo;
import com.ximalaya.ting.android.loginservice.base.LoginFailMsg;
import com.ximalaya.ting.android.wxcallback.wxsharelogin.CallbackRegistry;
import com.ximalaya.ting.android.wxcallback.wxsharelogin.WXCallback;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class WXLogin extends AbLoginStrategy {
    private WXCallback mObserver;

    @Override
    protected void getAuthCode(Activity activity) {
        AppMethodBeat.i(9528);
        final IWXAPI weixinAPI = WXAPIFactory.createWXAPI(activity, ConstantsForLogin.WEIXIN_APP_ID, true);

        boolean isWXAppInstalled = true;
        // If the install check throws, the error is printed and the flow carries on as if WeChat
        // were installed.
        try {
            isWXAppInstalled = weixinAPI.isWXAppInstalled();
        } catch (Exception e) {
            e.printStackTrace();
            isWXAppInstalled = true;
        }

        if(!isWXAppInstalled){
            loginFail(new LoginFailMsg(1, "请安装微信"));
            AppMethodBeat.o(9528);
            return;
        }

        weixinAPI.registerApp(ConstantsForLogin.WEIXIN_APP_ID);
        final SendAuth.Req ret = new SendAuth.Req();
        ret.scope = ConstantsForLogin.WEIXIN_SCOPE;
        ret.state = "demo_audio";
        // Transaction "5" sets this callback apart from the bind flow, which uses "6".
        ret.transaction = "5";
        mObserver = new WXCallback(ret.transaction) {
            @Override
            public void onResult(boolean result, String payload, int errCode) {
                AppMethodBeat.i(9527);
                if (result) {
                    XmLoginInfo  info = new XmLoginInfo();
                    info.authInfo = new XmLoginInfo.AuthInfo();
                    // The payload is stored as the back code, and no token is read in this path.
                    info.authInfo.setBackCode(payload);
                    loginSuccess(info);
                    AppMethodBeat.o(9527);
                    return;
                }
                // This default LoginFailMsg is kept if any check below throws, so loginFail is
                // still called.
                LoginFailMsg loginFailMsg = new LoginFailMsg();
                try {
                    // The API level check comes first: an app below 620823552 gives code 6
                    // whatever errCode is. Otherwise errCode -2, the SDK's user-cancel value,
                    // gives 666 with a cancel message, and any other code gives 666 with a failure
                    // message.
                    if(weixinAPI.getWXAppSupportAPI()< 620823552){
                        loginFailMsg = new LoginFailMsg(6, "微信版本低，请升级");
                    }else if (errCode == -2) {
                        loginFailMsg = new LoginFailMsg(666, "登录取消！");

                    } else {
                        loginFailMsg = new LoginFailMsg(666, "登录微信失败！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loginFail(loginFailMsg);
                AppMethodBeat.o(9527);
            }
        };
        // The callback is registered before sendReq, so it is already in the registry when the
        // request goes out.
        CallbackRegistry.Holder.getInstance().register(mObserver);
        weixinAPI.sendReq(ret);
        AppMethodBeat.o(9528);
    }

    @Override
    public void release() {
        AppMethodBeat.i(9529);
        CallbackRegistry registry = CallbackRegistry.Holder.getInstance();
        if (mObserver != null) {
            registry.unregister(mObserver.getKey());
        }
        AppMethodBeat.o(9529);
    }

}
