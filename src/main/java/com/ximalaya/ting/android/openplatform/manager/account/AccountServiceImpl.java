/*
 * Implements the account service by forwarding each call to LoginService, LoginRequest or the
 * AccountManager singleton. The caller's LoginCallback is wrapped either in the manager's
 * CallbackAdapter or in a per-operation callback object built with the manager. Request-style
 * calls put their parameters in a string map and send it with LoginService's shared request data.
 * QQ and Weibo bind and login flows leave objects on the manager that handleActivityResult later
 * reads and clears. The host therefore has to forward its activity results after starting such a
 * flow.
 */
package com.ximalaya.ting.android.openplatform.manager.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.tencent.tauth.Tencent;
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.BaseResponse;
import com.ximalaya.ting.android.loginservice.LoginHelper;
import com.ximalaya.ting.android.loginservice.LoginRequest;
import com.ximalaya.ting.android.loginservice.LoginService;
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin;
import com.ximalaya.ting.android.loginservice.base.LoginFailMsg;
import com.ximalaya.ting.android.loginservice.loginstrategy.QQBind;
import com.ximalaya.ting.android.loginservice.loginstrategy.SinaWbBind;
import com.ximalaya.ting.android.loginservice.loginstrategy.WXBind;
import com.ximalaya.ting.android.loginservice.loginstrategy.XMWBAccessManager;
import com.ximalaya.ting.android.loginservice.model.BindStatusResult;
import com.ximalaya.ting.android.loginservice.model.VerifySmsResponse;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager.LoginCallback;
import com.ximalaya.ting.android.openplatform.util.DisplayUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.authlogin.AuthLoginChecker;
import com.ximalaya.ting.authlogin.AuthResultCallback;
import com.ximalaya.ting.authlogin.AuthStateCallback;

import java.util.HashMap;
import java.util.Map;

public class AccountServiceImpl implements AccountService {

    @Override
    public void init(Context context) {
        AppMethodBeat.i(40106);
        AccountManager.getInstance();
        AppMethodBeat.o(40106);
    }

    @Override
    public final void loginWithPassword(Activity activity, String account, String password, String countryCode, LoginCallback loginCallback) {
        // Every method brackets its body with AppMethodBeat.i and .o using one id; each return
        // path calls .o with that id, as all four exits of handleActivityResult do, and new
        // returns must keep that pairing.
        AppMethodBeat.i(40107);
        AccountManager manager = AccountManager.getInstance();
        // A non-empty country code is saved in shared preferences under countryCode and prefixed
        // onto the account; a null or empty code leaves the account as typed.
        if (!TextUtils.isEmpty(countryCode)) {
            SharedPreferencesUtil.getInstance(activity.getApplicationContext()).saveString("countryCode", countryCode);
            account = AccountManager.addCountryCode(countryCode, account);
        }
        // The cast means callers must pass a FragmentActivity or this throws ClassCastException;
        // the same holds for the other login and SMS calls that cast.
        LoginService.getInstance().loginWithPswd((FragmentActivity) activity, account, password, manager.new CallbackAdapter(loginCallback));
        AppMethodBeat.o(40107);
    }

    @Override
    public final void loginQuick2(Activity activity, String mobile, String code, LoginCallback loginCallback) {
        AppMethodBeat.i(40108);
        AccountManager manager = AccountManager.getInstance();
        LoginService.getInstance().loginQuick((FragmentActivity) activity, mobile, code, manager.new CallbackAdapter(loginCallback));
        AppMethodBeat.o(40108);
    }

    @Override
    public final void loginWithThirdParty(Activity activity, int loginType, LoginCallback loginCallback) {
        AppMethodBeat.i(40109);
        AccountManager manager = AccountManager.getInstance();
        LoginService loginService = LoginService.getInstance();
        // The third-party SDK listener is created once and kept on the manager, so repeated
        // third-party logins share one listener.
        if (manager.thirdSdkListener == null) {
            manager.thirdSdkListener = new ThirdSdkLoginListener(manager);
        }
        loginService.loginWithThirdSdk(loginType, manager.thirdSdkListener, (FragmentActivity) activity, manager.new CallbackAdapter(loginCallback));
        AppMethodBeat.o(40109);
    }

    @Override
    public final void logout(Context context) {
        AppMethodBeat.i(40110);
        AccountManager.logout(context);
        AppMethodBeat.o(40110);
    }

    @Override // com.ximalaya.ting.android.openplatform.manager.account.AccountService
    public final void sendSmsCode(Activity activity, String mobile, int type, String sendType, LoginCallback loginCallback) {
        AppMethodBeat.i(40111);
        // Only mobile and sendType go into the map; type is passed to sendSms as its own argument.
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("mobile", mobile);
        hashMap.put("sendType", sendType);
        AccountManager manager = AccountManager.getInstance();
        LoginRequest.sendSms((FragmentActivity) activity, type, LoginService.getInstance().getRquestData(), hashMap, new SmsSendCallback(manager, loginCallback));
        AppMethodBeat.o(40111);
    }

    @Override
    public final void verifySmsCode(String mobile, String code, IDataCallBackUseLogin<VerifySmsResponse> iDataCallBackUseLogin) {
        AppMethodBeat.i(40112);
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("mobile", mobile);
        hashMap.put("code", code);
        AccountManager.getInstance();
        // The getInstance call only touches the singleton; the work is done by the static
        // verifySmsCode.
        AccountManager.verifySmsCode(hashMap, iDataCallBackUseLogin);
        AppMethodBeat.o(40112);
    }

    @Override
    public final void loginWithVerifyCode(String smsKey, String mobile, LoginCallback loginCallback) {
        AppMethodBeat.i(40113);
        Map<String, String> hashMap = new HashMap<>();
        // Key names differ from parameter names: the mobile number is sent as bizKey alongside
        // smsKey.
        hashMap.put("bizKey", mobile);
        hashMap.put("smsKey", smsKey);
        AccountManager manager = AccountManager.getInstance();
        LoginRequest.loginValidateMobile(LoginService.getInstance().getRquestData(), hashMap, manager.new CallbackAdapter(loginCallback));
        AppMethodBeat.o(40113);
    }

    @Override
    public final void fetchCaptcha(String captchaInfo, LoginCallback loginCallback) {
        AppMethodBeat.i(40114);
        AccountManager manager = AccountManager.getInstance();
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("captchaInfo", captchaInfo);
        // captchaId and version are fixed values sent with every fetch; only captchaInfo varies.
        hashMap.put("captchaId", "10086");
        hashMap.put("version", "1.0.1");
        LoginRequest.getBitmapCaptcha(LoginService.getInstance().getRquestData(), hashMap, new CaptchaCallback(manager, loginCallback));
        AppMethodBeat.o(40114);
    }

    @Override
    public final void showCaptcha(Activity activity, String path, LoginCallback loginCallback) {
        AppMethodBeat.i(40115);
        AccountManager manager = AccountManager.getInstance();
        // The base address is picked per environment by DisplayUtil, and path is appended with no
        // separator added.
        String captchaUrl = DisplayUtil.chooseEnvironmentUrl("https://www.ximalaya.com/xmcaptcha-service") + path;
        // Network work must not run on the main thread, so hand it to a background task there
        if (Looper.getMainLooper() == Looper.myLooper()) {
            new CaptchaFetchTask(manager, activity, captchaUrl, loginCallback).myexec(new Void[0]);
        } else {
            // Off the main thread the load runs inline; any exception is turned into a
            // LoginFailMsg with code -1 and empty text passed to the callback, instead of
            // propagating.
            try {
                AccountManager.loadCaptcha(activity, captchaUrl, loginCallback);
            } catch (Exception e) {
                loginCallback.a(new LoginFailMsg(-1, ""));
            }
        }
        AppMethodBeat.o(40115);
    }

    @Override
    public final void checkCaptcha(String token, String checkCode, int captchaType, LoginCallback loginCallback) {
        AppMethodBeat.i(40116);
        AccountManager manager = AccountManager.getInstance();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", token);
        hashMap.put("captchaType", String.valueOf(captchaType));
        hashMap.put("checkCode", checkCode);
        LoginRequest.checkCaptcha(LoginService.getInstance().getRquestData(), hashMap, new CheckCaptchaCallback(manager, loginCallback));
        AppMethodBeat.o(40116);
    }

    @Override
    public final void bindPhone(String code, String mobile, String smsKey, LoginCallback loginCallback) {
        AppMethodBeat.i(40117);
        Map<String, String> hashMap = new HashMap<>();
        // Here the verification code travels as bizKey, and mobile is sent under its own key.
        hashMap.put("bizKey", code);
        hashMap.put("smsKey", smsKey);
        hashMap.put("mobile", mobile);
        AccountManager manager = AccountManager.getInstance();
        LoginRequest.bindPhone(LoginService.getInstance().getRquestData(), hashMap, manager.new CallbackAdapter(loginCallback));
        AppMethodBeat.o(40117);
    }

    @Override
    public final void bindThirdPartyAccount(Activity activity, int bindType, IDataCallBackUseLogin<BaseResponse> iDataCallBackUseLogin) {
        AppMethodBeat.i(40118);
        AccountManager manager = AccountManager.getInstance();
        // Type 1 starts a Weibo bind, 2 a QQ bind and 4 a WeChat bind; any other value does
        // nothing and the callback is never invoked. The Weibo and QQ bind objects are stored on
        // the manager so handleActivityResult can route the returned result to them; the WeChat
        // one is not stored.
        if (bindType != 1) {
            if (bindType != 2) {
                if (bindType == 4) {
                    LoginService.getInstance().bindWx(activity, new WXBind(), iDataCallBackUseLogin);
                }
            } else {
                manager.qqBind = new QQBind();
                LoginService.getInstance().bindQQ(activity, manager.qqBind, new QQBindCallback(manager, iDataCallBackUseLogin));
            }
        } else {
            manager.weiboBind = new SinaWbBind();
            LoginService.getInstance().bindWeibo(activity, manager.weiboBind, new SinaBindCallback(manager, iDataCallBackUseLogin));
        }
        AppMethodBeat.o(40118);
    }

    @Override
    public final void queryBindStatus(IDataCallBackUseLogin<BindStatusResult> iDataCallBackUseLogin) {
        AppMethodBeat.i(40119);
        AccountManager.getInstance();
        AccountManager.queryBindStatus(iDataCallBackUseLogin);
        AppMethodBeat.o(40119);
    }

    @Override
    public final void setPassword(String password, LoginCallback loginCallback) {
        AppMethodBeat.i(40120);
        AccountManager manager = AccountManager.getInstance();
        Map<String, String> hashMap = new HashMap<>();
        // Only the encryPsw output goes into the request map, never the plain password;
        // updatePassword does the same for both passwords.
        hashMap.put("password", LoginHelper.encryPsw(password));
        LoginRequest.setPwd(LoginService.getInstance().getRquestData(), hashMap, new SetPasswordCallback(manager, loginCallback));
        AppMethodBeat.o(40120);
    }

    @Override
    public final void updatePassword(String oldPassword, String newPassword, LoginCallback loginCallback) {
        AppMethodBeat.i(40121);
        AccountManager manager = AccountManager.getInstance();
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("oldPwd", LoginHelper.encryPsw(oldPassword));
        hashMap.put("newPwd", LoginHelper.encryPsw(newPassword));
        LoginRequest.updatePwd(LoginService.getInstance().getRquestData(), hashMap, new UpdatePasswordCallback(manager, loginCallback));
        AppMethodBeat.o(40121);
    }

    @Override
    public final boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        AppMethodBeat.i(40122);
        // Pending flows are checked in the order QQ bind, QQ login, Weibo login, Weibo bind, and
        // only the first match is served. If both qqBind and qqLogin are set, qqBind takes this
        // result and qqLogin waits for the next one.
        AccountManager manager = AccountManager.getInstance();
        if (manager.qqBind != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, manager.qqBind.getIUiListener());
            // Clearing the field after dispatch stops a later activity result from reaching a
            // finished flow's listener.
            manager.qqBind = null;
        } else if (manager.qqLogin != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, manager.qqLogin.getIUiListener());
            manager.qqLogin = null;
        } else {
            if (manager.sinaWbLogin != null) {
                // With an SSO handler the Weibo login consumes the result and stays set; without
                // one it is dropped and the Weibo bind check below still runs.
                if (manager.sinaWbLogin.getSsoHandler() != null) {
                    manager.sinaWbLogin.getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
                    AppMethodBeat.o(40122);
                    return true;
                }
                manager.sinaWbLogin = null;
            }
            if (manager.weiboBind != null) {
                // The bind is cleared before dispatch, and true is returned even when no SSO
                // handler exists, so the result counts as handled either way.
                manager.weiboBind = null;
                if (XMWBAccessManager.getInstance().getSsoHandler(activity) != null) {
                    XMWBAccessManager.getInstance().getSsoHandler(activity).authorizeCallBack(requestCode, resultCode, data);
                }
                AppMethodBeat.o(40122);
                return true;
            }
            // false means no pending third-party flow was waiting for this result.
            AppMethodBeat.o(40122);
            return false;
        }
        AppMethodBeat.o(40122);
        return true;
    }

    @Override
    public final LoginInfoModelNew getLoginInfo() {
        AppMethodBeat.i(40123);
        LoginInfoModelNew loginInfo = AccountManager.getInstance().getLoginInfo();
        AppMethodBeat.o(40123);
        return loginInfo;
    }

    @Override
    public final void addLoginListener(LoginStateListener loginStateListener) {
        AppMethodBeat.i(40124);
        AccountManager.getInstance().addLoginListener(loginStateListener);
        AppMethodBeat.o(40124);
    }

    @Override
    public final void removeLoginListener(LoginStateListener loginStateListener) {
        AppMethodBeat.i(40125);
        AccountManager.getInstance().removeLoginListener(loginStateListener);
        AppMethodBeat.o(40125);
    }

    @Override
    public final boolean isLoggedIn(Context context) {
        AppMethodBeat.i(40126);
        AccountManager.getInstance();
        boolean loggedIn = AccountManager.isLoggedIn(context);
        AppMethodBeat.o(40126);
        return loggedIn;
    }

    @Override
    public final void checkAuthStateLogin(Context context, LoginCallback loginCallback) {
        AppMethodBeat.i(40127);
        AccountManager manager = AccountManager.getInstance();
        // A logged-out user fails at once with code -1; the callback is checked for null on this
        // path.
        if (!AccountManager.isLoggedIn(context)) {
            if (loginCallback != null) {
                loginCallback.a(new LoginFailMsg(-1, ""));
            }
            AppMethodBeat.o(40127);
            return;
        }
        AuthResultCallback authCallback = new AccountAuthCallback(manager, loginCallback);
        // When authorized login isn't available the wrapper gets onLoginAbort directly and no
        // request is sent; otherwise authState reports through AuthStateCallback, which is built
        // around the same wrapper.
        if (!AuthLoginChecker.isAuthorizeLoginAvailable(context)) {
            authCallback.onLoginAbort();
            AppMethodBeat.o(40127);
            return;
        }
        LoginService loginService = LoginService.getInstance();
        LoginRequest.authState(loginService.getRquestData(), new AuthStateCallback(authCallback, context));
        AppMethodBeat.o(40127);
    }
}
