/*
 * Runs Weibo authorization for sign-in and hands the token to AbLoginStrategy's loginSuccess as an
 * XmLoginInfo. getAuthCode checks for the Weibo app and installs the SDK with the login constants.
 * It then creates its own SsoHandler instead of using XMWBAccessManager. That handler is kept in
 * mSsoHandler, where getSsoHandler can read it, until release clears it.
 */
package com.ximalaya.ting.android.loginservice.loginstrategy;

import android.app.Activity;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.ximalaya.ting.android.loginservice.ConstantsForLogin;
import com.ximalaya.ting.android.loginservice.XmLoginInfo;
import com.ximalaya.ting.android.loginservice.base.LoginFailMsg;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class SinaWbLogin extends AbLoginStrategy {
    private SsoHandler mSsoHandler;

    @Override
    protected void getAuthCode(Activity activity) {
        AppMethodBeat.i(9524);
        // When the app is missing, the login fails with code 1 before the SDK is touched.
        if (!appIsInstall(activity, "com.sina.weibo")) {
            loginFail(new LoginFailMsg(1, "请安装微博"));
            AppMethodBeat.o(9524);
            return;
        }

        // The SDK is installed on every call using the activity's base context, whereas
        // XMWBAccessManager installs it once using the application context.
        WbSdk.install(activity.getBaseContext(), new AuthInfo(activity.getBaseContext(), ConstantsForLogin.SINA_CONSUMER_KEY, ConstantsForLogin.SINA_REDIRECT_URL, ConstantsForLogin.SINA_SCOPE));

        SsoHandler ssoHandler = new SsoHandler(activity);

        ssoHandler.authorize(new WbAuthListener(){
            @Override
            public void onSuccess(final Oauth2AccessToken accessToken) {
                AppMethodBeat.i(9519);
                // Only a valid session leads to loginSuccess. The token's expiry time is stored as
                // text and the uid becomes the openid.
                if (accessToken.isSessionValid()) {
                    XmLoginInfo loginInfo = new XmLoginInfo();
                    loginInfo.authInfo = new XmLoginInfo.AuthInfo();
                    loginInfo.authInfo.setAccess_token(accessToken.getToken());
                    loginInfo.authInfo.setExpires_in(accessToken.getExpiresTime()+"");
                    loginInfo.authInfo.setOpenid(accessToken.getUid());
                    loginSuccess(loginInfo);
                }
                AppMethodBeat.o(9519);
            }

            @Override
            public void cancel() {
                AppMethodBeat.i(9520);
                // Cancel uses code 4 and failure uses code 666.
                loginFail(new LoginFailMsg(4, "登录取消"));
                AppMethodBeat.o(9520);
            }

            @Override
            public void onFailure(WbConnectErrorMessage errorMessage) {
                AppMethodBeat.i(9521);
                loginFail(new LoginFailMsg(666, "获取新浪授权失败！"));
                AppMethodBeat.o(9521);
            }
        });
        // The handler is stored after authorize has been called, so getSsoHandler returns null
        // until then and again after release.
        mSsoHandler = ssoHandler;
        AppMethodBeat.o(9524);
    }

    public SsoHandler getSsoHandler() {
        return mSsoHandler;
    }

    @Override
    public void release() {
        mSsoHandler = null;
    }
}
