/*
 * Runs QQ authorization for sign-in and converts the JSON result into an XmLoginInfo for
 * AbLoginStrategy's loginSuccess, or into a LoginFailMsg for loginFail. getAuthCode creates a
 * Tencent instance, builds an anonymous IUiListener, passes it to mTencent.a and keeps it in
 * mIUiListener. getIUiListener exposes that field and release clears it. Unlike QQBind, the
 * listener never clears the field itself, so the field stays set until release is called.
 */
package com.ximalaya.ting.android.loginservice.loginstrategy;

import android.app.Activity;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.ximalaya.ting.android.loginservice.ConstantsForLogin;
import com.ximalaya.ting.android.loginservice.XmLoginInfo;
import com.ximalaya.ting.android.loginservice.base.LoginFailMsg;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLogin extends AbLoginStrategy {

    private IUiListener mIUiListener;

    @Override
    protected void getAuthCode(Activity activity) {
        AppMethodBeat.i(9511);
        Tencent mTencent = Tencent.createInstance(ConstantsForLogin.QQ_APP_ID, activity.getApplicationContext());

        // Without an instance no listener is built and neither loginSuccess nor loginFail is
        // called.
        if(mTencent==null){
            AppMethodBeat.o(9511);
            return;
        }
        IUiListener listener = new IUiListener() {

            @Override
            public void onComplete(Object response) {
                AppMethodBeat.i(9505);
                JSONObject result = (JSONObject) response;
                // A null response fails with code 6.
                if (result == null) {
                    loginFail(new LoginFailMsg(6, "\u83b7\u53d6QQ\u6388\u6743\u4fe1\u606f\u5931\u8d25\uff01"));
                    AppMethodBeat.o(9505);
                    return;
                }
                try {
                    XmLoginInfo info = new XmLoginInfo();
                    info.authInfo = new XmLoginInfo.AuthInfo();
                    // When ret is present, 0 means success and any other value fails with the
                    // response's msg. That msg must itself exist, or the JSONException path runs.
                    // A response without ret is read as a success. access_token, expires_in and
                    // openid are all read with getString, so if any one of them is missing the
                    // whole login fails.
                    if (result.has("ret")){
                        int ret = result.getInt("ret");
                        if (ret == 0){
                            info.authInfo.setAccess_token(result.getString("access_token"));
                            info.authInfo.setExpires_in(result.getString("expires_in"));
                            info.authInfo.setOpenid(result.getString("openid"));
                            loginSuccess(info);
                            AppMethodBeat.o(9505);
                            return;
                        }else{
                            loginFail(new LoginFailMsg(6, result.getString("msg")));
                            AppMethodBeat.o(9505);
                            return;
                        }
                    }
                    info.authInfo.setAccess_token(result.getString("access_token"));
                    info.authInfo.setExpires_in(result.getString("expires_in"));
                    info.authInfo.setOpenid(result.getString("openid"));
                    loginSuccess(info);
                } catch (JSONException e) {
                    loginFail(new LoginFailMsg(6, "解析QQ信息失败，请稍候再试！"));
                    AppMethodBeat.o(9505);
                    return;
                }
                AppMethodBeat.o(9505);
            }

            @Override
            public void onError(UiError uiError) {
                AppMethodBeat.i(9506);
                // onError uses code 666 with uiError.b as the message text, while onCancel uses
                // code 6.
                loginFail(new LoginFailMsg(666, uiError.b));
                AppMethodBeat.o(9506);
            }

            @Override
            public void onCancel() {
                AppMethodBeat.i(9507);
                loginFail(new LoginFailMsg(6, "登录取消！"));
                AppMethodBeat.o(9507);
            }
        };

        // When mTencent.b() is true, mTencent.a() runs first; the listener then goes to
        // mTencent.a in both branches and is stored below.
        if (!mTencent.b()) {
            mTencent.a(activity, ConstantsForLogin.QQ_SCOPE, listener);
        } else {
            mTencent.a();
            mTencent.a(activity, ConstantsForLogin.QQ_SCOPE, listener);
        }
        // The listener is stored whichever branch ran, so getIUiListener returns it once the
        // request has been sent.
        mIUiListener = listener;
        AppMethodBeat.o(9511);
    }

    public IUiListener getIUiListener() {
        return mIUiListener;
    }

    @Override
    public void release(){
        mIUiListener = null;
    }

}
