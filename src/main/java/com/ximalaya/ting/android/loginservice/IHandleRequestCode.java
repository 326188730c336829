/*
 * Declares the callbacks that take special passport outcomes, each given the message or the
 * LoginInfoModelNew that came back. alreadyBinded also receives the request data, url, params,
 * both callbacks and the request type of the call that met that answer.
 */
package com.ximalaya.ting.android.loginservice;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin;
import com.ximalaya.ting.android.loginservice.base.IRequestData;
import com.ximalaya.ting.android.loginservice.callback.IRequestCallBack;

import java.util.Map;

/**
 * Handler of the special passport ret codes (see LoginRequest.setHandleRequestCode); called on the
 * main thread.
 */
public interface IHandleRequestCode {
    void accountFroze(String msg);

    void noBindPhone(LoginInfoModelNew model);

    <T> void alreadyBinded(LoginInfoModelNew model, IRequestData requestData, String url, Map<String, String> params,
                           IDataCallBackUseLogin<T> callBack, IRequestCallBack<T> successCallBack, String requestType);

    void resetPsw(LoginInfoModelNew model);

    void gotoVerficate(LoginInfoModelNew model);

    void noSetPswd();
}
