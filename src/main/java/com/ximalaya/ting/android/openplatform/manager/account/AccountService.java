/*
 * Declares the account operations the open platform exposes as a route-service IService: login by
 * password, SMS key, quick code or third party, logout, captcha fetch/show/check, phone and
 * third-party binding, password set and update, login state and listener registration. Most
 * results arrive later through LoginCallback or IDataCallBackUseLogin. Only getLoginInfo,
 * isLoggedIn and handleActivityResult return a value directly. Third-party login and bind flows
 * need the host activity to pass its activity results to handleActivityResult.
 */
package com.ximalaya.ting.android.openplatform.manager.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.BaseResponse;
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin;
import com.ximalaya.ting.android.loginservice.model.BindStatusResult;
import com.ximalaya.ting.android.loginservice.model.VerifySmsResponse;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager.LoginCallback;
import com.ximalaya.ting.android.routeservice.base.IService;

public interface AccountService extends IService {
    void bindPhone(String code, String mobile, String smsKey, LoginCallback loginCallback);

    /**
     * bindType picks the platform; the implementation acts on 1, 2 and 4 only.
     */
    void bindThirdPartyAccount(Activity activity, int bindType, IDataCallBackUseLogin<BaseResponse> iDataCallBackUseLogin);

    void checkAuthStateLogin(Context context, LoginCallback loginCallback);

    void checkCaptcha(String token, String checkCode, int captchaType, LoginCallback loginCallback);

    void fetchCaptcha(String captchaInfo, LoginCallback loginCallback);

    LoginInfoModelNew getLoginInfo();

    /**
     * Returns true when a pending third-party bind or login flow took the result.
     */
    boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void addLoginListener(LoginStateListener loginStateListener);

    boolean isLoggedIn(Context context);

    void loginWithVerifyCode(String smsKey, String mobile, LoginCallback loginCallback);

    void loginQuick2(Activity activity, String mobile, String code, LoginCallback loginCallback);

    void loginWithPassword(Activity activity, String account, String password, String countryCode, LoginCallback loginCallback);

    void loginWithThirdParty(Activity activity, int loginType, LoginCallback loginCallback);

    void logout(Context context);

    void queryBindStatus(IDataCallBackUseLogin<BindStatusResult> iDataCallBackUseLogin);

    void removeLoginListener(LoginStateListener loginStateListener);

    void sendSmsCode(Activity activity, String mobile, int type, String sendType, LoginCallback loginCallback);

    void setPassword(String password, LoginCallback loginCallback);

    void showCaptcha(Activity activity, String path, LoginCallback loginCallback);

    void updatePassword(String oldPassword, String newPassword, LoginCallback loginCallback);

    void verifySmsCode(String mobile, String code, IDataCallBackUseLogin<VerifySmsResponse> iDataCallBackUseLogin);
}
