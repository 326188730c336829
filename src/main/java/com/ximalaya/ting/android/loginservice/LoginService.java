/*
 * Runs the logins and binds that take more than one step, holding the context and IRequestData
 * given to init in one shared instance. Plain logins put their arguments into a parameter map and
 * pass it on to LoginRequest. Third-party logins and binds first wait for the other app's strategy
 * callback, then call LoginRequest from inside it, so the result reaches the caller's callback
 * after both steps.
 */
package com.ximalaya.ting.android.loginservice;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin;
import com.ximalaya.ting.android.loginservice.base.IRequestData;
import com.ximalaya.ting.android.loginservice.base.IThirdLoginStrategyFactory;
import com.ximalaya.ting.android.loginservice.base.LoginFailMsg;
import com.ximalaya.ting.android.loginservice.bindstrategy.AbBindStrategy;
import com.ximalaya.ting.android.loginservice.bindstrategy.BindFailMsg;
import com.ximalaya.ting.android.loginservice.bindstrategy.IBindCallBack;
import com.ximalaya.ting.android.loginservice.loginstrategy.AbLoginStrategy;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry of the login service: holds the app's request transport (init) and runs the logins and
 * binds that need more than one LoginRequest call.
 */
public class LoginService {
    private static final LoginService INSTANCE = new LoginService();

    /**
     * Both fields stay null until init; the request methods pass requestData on as they find it.
     */
    private Context context;
    private IRequestData requestData;

    public static LoginService getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before any login or bind, since every request passes requestData on. A later call
     * replaces both values.
     */
    public void init(Context context, IRequestData requestData) {
        this.context = context;
        this.requestData = requestData;
    }

    public IRequestData getRquestData() {
        return requestData;
    }

    public void loginWithPswd(FragmentActivity activity, String account, String password, IDataCallBackUseLogin<LoginInfoModelNew> callBack) {
        // The account and password go into the map exactly as given.
        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", password);
        LoginRequest.loginByPsw(activity, requestData, params, callBack);
    }

    /** Quick login with the mobile and the smsKey its SMS code check gave. */
    public void loginQuick(FragmentActivity activity, String mobile, String smsKey, IDataCallBackUseLogin<LoginInfoModelNew> callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("smsKey", smsKey);
        LoginRequest.loginQuick(requestData, params, callBack);
    }

    /**
     * Asks the other app (strategy of the factory for loginType) for its authorization, then logs in
     * with it at the passport.
     */
    public void loginWithThirdSdk(final int loginType, IThirdLoginStrategyFactory factory, FragmentActivity activity,
                                  final IDataCallBackUseLogin<LoginInfoModelNew> callBack) {
        // A null factory and a type the factory does not know both end in the same -1 error,
        // reported with an unsupported-login message, before any other app is asked.
        AbLoginStrategy strategy = factory == null ? null : factory.getLoginStrategyByType(loginType);
        if (strategy == null) {
            if (callBack != null) {
                callBack.onError(-1, "不支持的登录方式");
            }
            return;
        }
        strategy.login(activity, new AbLoginStrategy.ILoginListener() {
            @Override
            public void onSuccess(XmLoginInfo info) {
                Map<String, String> params = new HashMap<>();
                // The flag becomes the passport id as text, so WEIXIN gives "4" and an unknown
                // flag gives "-1".
                params.put("thirdpartyId", ConstantsForLogin.getThirdIdByLoginFlag(loginType) + "");
                XmLoginInfo.AuthInfo authInfo = info == null ? null : info.authInfo;
                // With no auth info, only thirdpartyId is sent.
                if (authInfo != null) {
                    // A back code takes precedence. Only when it is empty are the access token,
                    // open id and expiry sent in its place.
                    if (!TextUtils.isEmpty(authInfo.getBackCode())) {
                        params.put("code", authInfo.getBackCode());
                    } else {
                        params.put("accessToken", authInfo.getAccess_token());
                        params.put("openId", authInfo.getOpenid());
                        params.put("expireIn", authInfo.getExpires_in());
                    }
                }
                // requestData is read when the other app answers, not when loginWithThirdSdk was
                // called, so an init in between changes the transport used.
                LoginRequest.thirdPartyLogin(requestData, params, callBack);
            }

            @Override
            public void onFail(LoginFailMsg failMsg) {
                if (callBack != null) {
                    // The strategy's error code and message reach the caller unchanged;
                    // LoginRequest is never called on this path.
                    callBack.onError(failMsg.getErrorCode(), failMsg.getErrorMsg());
                }
            }
        });
    }

    /**
     * bindWx, bindQQ and bindWeibo all run the same bind. The platform is decided by the strategy
     * passed, not by which method is called.
     */
    public void bindWx(Activity activity, AbBindStrategy strategy, IDataCallBackUseLogin<BaseResponse> callBack) {
        bind(activity, strategy, callBack);
    }

    public void bindQQ(Activity activity, AbBindStrategy strategy, IDataCallBackUseLogin<BaseResponse> callBack) {
        bind(activity, strategy, callBack);
    }

    public void bindWeibo(Activity activity, AbBindStrategy strategy, IDataCallBackUseLogin<BaseResponse> callBack) {
        bind(activity, strategy, callBack);
    }

    /** Asks the other app for its authorization, then binds it to the account at the passport. */
    private void bind(Activity activity, AbBindStrategy strategy, final IDataCallBackUseLogin<BaseResponse> callBack) {
        // strategy is used without a null check, so callers must pass one.
        strategy.bind(activity, new IBindCallBack() {
            @Override
            public void onBindInfoCallBack(Map<String, String> params) {
                // The strategy builds the whole parameter map, and it goes to LoginRequest.bind
                // unchanged.
                LoginRequest.bind(requestData, params, callBack);
            }

            @Override
            public void onBindError(BindFailMsg failMsg) {
                if (callBack != null) {
                    // Codes and messages from the bind strategy reach the caller as they are.
                    callBack.onError(failMsg.getCode(), failMsg.getMsg());
                }
            }
        });
    }
}
