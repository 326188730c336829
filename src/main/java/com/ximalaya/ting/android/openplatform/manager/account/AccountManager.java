/*
 * Keeps the current login as one LoginInfoModelNew held in memory and stored as JSON in the
 * "account_login" preferences. Login-service results come in through CallbackAdapter, which saves
 * a complete login through saveUserInfo and then refreshes the profile; saveUserInfo and logout
 * both notify the LoginStateListeners. The static accessors read the singleton's userInfo, so
 * callers need no instance.
 */
package com.ximalaya.ting.android.openplatform.manager.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.LoginRequest;
import com.ximalaya.ting.android.loginservice.LoginService;
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin;
import com.ximalaya.ting.android.loginservice.base.IThirdLoginStrategyFactory;
import com.ximalaya.ting.android.loginservice.base.LoginFailMsg;
import com.ximalaya.ting.android.loginservice.loginstrategy.AbLoginStrategy;
import com.ximalaya.ting.android.loginservice.loginstrategy.QQBind;
import com.ximalaya.ting.android.loginservice.loginstrategy.QQLogin;
import com.ximalaya.ting.android.loginservice.loginstrategy.SinaWbBind;
import com.ximalaya.ting.android.loginservice.loginstrategy.SinaWbLogin;
import com.ximalaya.ting.android.loginservice.model.BindStatusResult;
import com.ximalaya.ting.android.loginservice.model.VerifySmsResponse;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.config.SpKeys;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.openplatform.util.GsonUtils;
import com.ximalaya.ting.android.openplatform.util.JsonUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Login state of the app: the saved login result (shared preferences), the login listeners, and
 * the login-service calls behind AccountServiceImpl. The state is loaded once, on the first
 * getInstance.
 */
public class AccountManager {

    /** Result of an account call: a map on success, a failure message otherwise. */
    public interface LoginCallback {
        /**
         * The map overload carries success results; failures come through the LoginFailMsg
         * overload.
         */
        void a(Map<String, Object> map);

        void a(LoginFailMsg loginFailMsg);
    }

    /**
     * Hands a login result to a LoginCallback. A ret of 0 with a uid and a token is saved as the
     * logged-in user; other rets the passport delivers as success (bind phone, second check) go
     * on with their data unsaved.
     */
    public class CallbackAdapter implements IDataCallBackUseLogin<LoginInfoModelNew> {
        private final LoginCallback callback;

        public CallbackAdapter(LoginCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(LoginInfoModelNew model) {
            // A null model is reported as a -1 failure with a fixed message, and nothing is saved.
            if (model == null) {
                if (callback != null) {
                    callback.a(new LoginFailMsg(-1, "\u7f51\u7edc\u9519\u8bef"));
                }
                return;
            }
            // Only a complete login is saved: e.g. ret 0 with uid 0 is not saved but still reaches
            // the callback below as ret 0.
            if (model.getRet() == 0 && model.getUid() != 0L && !TextUtils.isEmpty(model.getToken())) {
                saveUserInfo(model);
                // Runs after saveUserInfo because the refresh checks isLoggedIn, which reads the
                // user just saved.
                refreshUserAccountInfo();
            }
            if (callback != null) {
                Map<String, Object> map = new HashMap<>();
                map.put("ret", model.getRet());
                // data is the model as a generic map, made by turning it into JSON with GsonUtils
                // and back through JsonUtil.toMap.
                map.put("data", JsonUtil.toMap(GsonUtils.gson.toJson(model)));
                callback.a(map);
            }
        }

        @Override
        public void onError(int code, String message) {
            if (callback != null) {
                callback.a(new LoginFailMsg(code, message));
            }
        }
    }

    private static final class InstanceHolder {
        /**
         * Created on the first getInstance; class initialization makes that creation happen once
         * across threads.
         */
        private static final AccountManager instance = new AccountManager();
    }

    final SharedPreferences preferences;
    /**
     * Volatile so a user saved or cleared on one thread is seen by readers on others; readers copy
     * it to a local before checking its fields, so a logout between check and use cannot null it.
     */
    volatile LoginInfoModelNew userInfo;
    /**
     * Copy-on-write so listeners can be added or removed while a notification loop runs; each loop
     * walks a snapshot.
     */
    private final List<LoginStateListener> loginListeners = new CopyOnWriteArrayList<>();

    AbLoginStrategy loginStrategy;
    QQLogin qqLogin;
    SinaWbLogin sinaWbLogin;
    QQBind qqBind;
    SinaWbBind weiboBind;
    IThirdLoginStrategyFactory thirdSdkListener;

    private AccountManager() {
        // The application must already be available here, since the first getInstance opens
        // preferences with it at once.
        Context context = OpenPlatform.getApplication();
        preferences = context.getSharedPreferences("account_login", Context.MODE_PRIVATE);
        // The new key wins; the old key is read only when the new one is missing or empty.
        String saved = preferences.getString(SpKeys.KEY_LOGIN_RESULT_NEW, null);
        if (TextUtils.isEmpty(saved)) {
            saved = preferences.getString(SpKeys.KEY_LOGIN_RESULT, null);
        }
        if (!TextUtils.isEmpty(saved)) {
            try {
                // Unparsable JSON leaves no user, so the app starts logged out rather than
                // failing.
                userInfo = GsonUtils.gson.fromJson(saved, LoginInfoModelNew.class);
            } catch (Exception e) {
                userInfo = null;
            }
        }
    }

    public static AccountManager getInstance() {
        return InstanceHolder.instance;
    }

    public static boolean isLoggedIn() {
        LoginInfoModelNew info = getInstance().userInfo;
        // Logged in means a saved user with a nonzero uid and a non-empty token; a saved user
        // missing either counts as logged out.
        return info != null && info.getUid() != 0L && !TextUtils.isEmpty(info.getToken());
    }

    public static boolean isLoggedIn(Context context) {
        return isLoggedIn();
    }

    public static boolean isLogin() {
        return isLoggedIn();
    }

    public static boolean hasLogined() {
        return isLoggedIn();
    }

    public static long getUid() {
        LoginInfoModelNew info = getInstance().userInfo;
        return info == null ? 0L : info.getUid();
    }

    public static long getUserId() {
        return getUid();
    }

    public static String getToken() {
        LoginInfoModelNew info = getInstance().userInfo;
        return info == null ? null : info.getToken();
    }

    public static boolean isVip() {
        LoginInfoModelNew info = getInstance().userInfo;
        return info != null && info.isVip();
    }

    public LoginInfoModelNew getLoginInfo() {
        return userInfo;
    }

    public LoginInfoModelNew getUser() {
        return userInfo;
    }

    public LoginInfoModelNew getUserInfo() {
        return userInfo;
    }

    /**
     * Keeps info as the current user and stores it; listeners hear onLogin when the user changes
     * from none or another uid, onUserInfoUpdated otherwise.
     */
    public void saveUserInfo(LoginInfoModelNew info) {
        // A null info is ignored, so this never clears the user; logout does that.
        if (info == null) {
            return;
        }
        LoginInfoModelNew old = userInfo;
        // Set before storing and notifying, so listeners calling getUserInfo see the new user.
        userInfo = info;
        SaveLoginResultCallback store = new SaveLoginResultCallback(this);
        try {
            // Any exception from serializing or storing goes to postException instead of reaching
            // the caller; the in-memory user is set either way.
            store.postResult(GsonUtils.gson.toJson(info));
        } catch (Exception e) {
            store.postException(e);
        }
        // Example: a saved uid 1001 replaced by uid 1001 gives onUserInfoUpdated, while uid 1002,
        // or any uid when no user was saved, gives onLogin.
        boolean newUser = old == null || old.getUid() != info.getUid();
        for (LoginStateListener listener : loginListeners) {
            if (newUser) {
                listener.onLogin(info);
            } else {
                listener.onUserInfoUpdated(info);
            }
        }
    }

    /** Fetches the profile and applies nickname and logos to the saved user. */
    void refreshUserAccountInfo() {
        // Skipped when no complete login is saved, so no profile request goes out for a logged-out
        // state.
        if (isLoggedIn()) {
            CommonRequestM.getUserInfo(new RefreshUserInfoCallback(this));
        }
    }

    public void addLoginListener(LoginStateListener listener) {
        // Null is ignored and a listener already present is not added twice, so it hears each
        // event once.
        if (listener != null && !loginListeners.contains(listener)) {
            loginListeners.add(listener);
        }
    }

    public void removeLoginListener(LoginStateListener listener) {
        loginListeners.remove(listener);
    }

    public void addLoginStateListener(LoginStateListener listener) {
        addLoginListener(listener);
    }

    public void removeLoginStateListener(LoginStateListener listener) {
        removeLoginListener(listener);
    }

    /** Tells the server, forgets the saved user and tells the listeners. */
    public static void logout(Context context) {
        AccountManager manager = getInstance();
        // No saved user means nothing to do: no server call and no onLogout.
        if (manager.userInfo == null) {
            return;
        }
        CommonRequestM.logout();
        manager.userInfo = null;
        // Both the new and the old key are removed, so the constructor's fallback cannot bring the
        // user back on the next start.
        manager.preferences.edit().remove(SpKeys.KEY_LOGIN_RESULT_NEW).remove(SpKeys.KEY_LOGIN_RESULT).apply();
        // Listeners run after the user is cleared, so isLoggedIn already answers false inside
        // onLogout.
        for (LoginStateListener listener : manager.loginListeners) {
            listener.onLogout();
        }
    }

    public static void verifySmsCode(Map<String, String> params, IDataCallBackUseLogin<VerifySmsResponse> callBack) {
        LoginRequest.verifySms(LoginService.getInstance().getRquestData(), params, callBack);
    }

    public static void queryBindStatus(IDataCallBackUseLogin<BindStatusResult> callBack) {
        LoginRequest.getBindStatus(LoginService.getInstance().getRquestData(), new HashMap<String, String>(), callBack);
    }

    /** Loads the captcha image at url (off the main thread) and hands its bytes on as "captcha". */
    static void loadCaptcha(Activity activity, String url, final LoginCallback callback) throws Exception {
        CommonRequestM.getImageBytesByUrl(url, new IDataCallBack<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                // A null or empty image is reported as a -1 failure with the fixed message used
                // elsewhere in this class; callback must be non-null.
                if (bytes == null || bytes.length == 0) {
                    callback.a(new LoginFailMsg(-1, "\u7f51\u7edc\u9519\u8bef"));
                    return;
                }
                Map<String, Object> map = new HashMap<>();
                map.put("captcha", bytes);
                callback.a(map);
            }

            @Override
            public void onError(int code, String message) {
                callback.a(new LoginFailMsg(code, message));
            }
        });
    }

    /** Passport login URLs get the request time appended, as the login requests do elsewhere. */
    static String processLoginUrl(String url) {
        return LoginRequest.addTsToUrl(url);
    }

    /** Same form as the login channel's phone numbers: other than "86", "code-number". */
    static String addCountryCode(String countryCode, String account) {
        // Example: ("86", "123") returns "123" unchanged, while ("1", "5550100") returns
        // "1-5550100".
        if (TextUtils.equals("86", countryCode)) {
            return account;
        }
        return countryCode + "-" + account;
    }
}
