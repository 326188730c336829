/*
 * Runs Weibo authorization for account binding and turns the token into a parameter map for the
 * bind flow. getBindKey requires the Weibo app and then uses the XMWBAccessManager singleton.
 * initWBSDK has to run before getSsoHandler, which returns null otherwise. Every listener outcome
 * calls XMWBAccessManager.release, so the cached SsoHandler is dropped and the next bind builds a
 * new one.
 */
package com.ximalaya.ting.android.loginservice.loginstrategy;

import android.app.Activity;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.ximalaya.ting.android.loginservice.ConstantsForLogin;
import com.ximalaya.ting.android.loginservice.bindstrategy.AbBindStrategy;
import com.ximalaya.ting.android.loginservice.bindstrategy.BindFailMsg;
import com.ximalaya.ting.android.loginservice.bindstrategy.IBindCallBack;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;
import java.util.Map;

public class SinaWbBind extends AbBindStrategy {

    @Override
    public void getBindKey(Activity activity,final IBindCallBack phoneBindCallBack) {
        AppMethodBeat.i(9515);
        // If the package com.sina.weibo is not installed, the bind fails at once with code 7.
        if (!appIsInstall(activity, "com.sina.weibo")) {
            onBindError(BindFailMsg.createBindFailMsgByCode(7));
            AppMethodBeat.o(9515);
            return;
        }
        XMWBAccessManager.getInstance().initWBSDK(activity);
        // getSsoHandler is non-null here only because initWBSDK ran on the line above.
        XMWBAccessManager.getInstance().getSsoHandler(activity).authorize(new WbAuthListener(){
            @Override
            public void onSuccess(final Oauth2AccessToken accessToken) {
                AppMethodBeat.i(9516);
                // A null or invalid token is reported as code 7, the same code used when the app
                // is missing.
                if (accessToken != null && accessToken.isSessionValid()) {
                    Map<String, String> params = new HashMap<>();
                    params.put("thirdpartyId", ConstantsForLogin.getThirdIdByLoginFlag(1)+"");
                    params.put("openId",accessToken.getUid());
                    params.put("accessToken",accessToken.getToken());
                    params.put("refreshToken",accessToken.getRefreshToken());
                    // expireIn holds getExpiresTime() turned into text by string concatenation.
                    params.put("expireIn",accessToken.getExpiresTime()+"");
                    onBindInfoCallBack(params);
                }else{
                    onBindError(BindFailMsg.createBindFailMsgByCode(7));
                }
                // Here the handler is released after the result is reported, whereas cancel and
                // onFailure release it before reporting.
                XMWBAccessManager.getInstance().release();
                AppMethodBeat.o(9516);
            }

            @Override
            public void cancel() {
                AppMethodBeat.i(9517);
                XMWBAccessManager.getInstance().release();
                // Cancel maps to code 5 and failure to code 4, the same codes the QQ and WeChat
                // bind paths use.
                onBindError(BindFailMsg.createBindFailMsgByCode(5));
                AppMethodBeat.o(9517);
            }

            @Override
            public void onFailure(WbConnectErrorMessage errorMessage) {
                AppMethodBeat.i(9518);
                XMWBAccessManager.getInstance().release();
                onBindError(BindFailMsg.createBindFailMsgByCode(4));
                AppMethodBeat.o(9518);
            }
        });
        AppMethodBeat.o(9515);
    }
}
