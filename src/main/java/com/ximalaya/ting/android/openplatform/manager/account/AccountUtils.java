/*
 * Static helpers for login data. One turns a login response JSON into LoginInfoModel. Another
 * rewrites password, quick and third-party login URLs through AccountManager.processLoginUrl. A
 * third gets an access token for a LoginInfoModelNew and keeps it on that model as its fake token,
 * so later calls for the same uid can skip the request.
 */
package com.ximalaya.ting.android.openplatform.manager.account;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.LoginUrlConstants;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class AccountUtils {
    private static boolean sSyncing;
    private static boolean sRefreshing;

    /**
     * Returns null when the text isn't JSON, when the checked field is absent (the lookup throws
     * and is caught) or when its value isn't "0"; otherwise Gson maps the whole text onto
     * LoginInfoModel.
     */
    public static LoginInfoModel parseLoginInfo(String str) {
        AppMethodBeat.i(40728);
        try {
            if ("0".equals(new JSONObject(str).get("").toString())) {
                LoginInfoModel loginInfoModel = new Gson().fromJson(str, LoginInfoModel.class);
                AppMethodBeat.o(40728);
                return loginInfoModel;
            }
            AppMethodBeat.o(40728);
            return null;
        } catch (Exception e) {
            Logger.log((Object) ("" + Logger.getLineInfo()));
            AppMethodBeat.o(40728);
            return null;
        }
    }

    /**
     * Null or empty input is returned unchanged; only URLs containing the password, quick or
     * third-party login path go through processLoginUrl.
     */
    public static String resolveLoginUrl(String str) {
        AppMethodBeat.i(40729);
        if (!TextUtils.isEmpty(str) && (str.contains(LoginUrlConstants.getInstanse().loginByPsw()) || str.contains(LoginUrlConstants.getInstanse().quickLogin()) || str.contains(LoginUrlConstants.getInstanse().thirdPartyLogin()))) {
            str = AccountManager.processLoginUrl(str);
        }
        AppMethodBeat.o(40729);
        return str;
    }

    /**
     * A null model returns null with no callback. A cached token whose uid matches is sent to the
     * callback at once and returned. Otherwise a request is sent using the model's own uid and
     * token, and an empty string is returned. Example: for a model with uid 42 holding token t, a
     * call with 42 returns t; a call with 7 requests a token for uid 42 and returns an empty
     * string.
     */
    public static String fetchAccessToken(LoginInfoModelNew loginInfoModelNew, long uid, final IDataCallBack<String> iDataCallBack) {
        AppMethodBeat.i(40730);
        if (loginInfoModelNew == null) {
            AppMethodBeat.o(40730);
            return null;
        } else if (TextUtils.isEmpty(loginInfoModelNew.getFakeToken()) || uid != loginInfoModelNew.getUid()) {
            Map<String, String> hashMap = new HashMap<>();
            hashMap.put("uid", loginInfoModelNew.getUid() + "");
            hashMap.put("token", loginInfoModelNew.getToken());
            com.ximalaya.ting.android.openplatform.request.CommonRequestM.getAccessToken(hashMap, new IDataCallBack<String>() {

                @Override // com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack
                public void onSuccess(String token) {
                    AppMethodBeat.i(40103);
                    // The caller is notified before the token is cached on the model, so a
                    // fetchAccessToken call made inside onSuccess would not yet see it.
                    iDataCallBack.onSuccess(token);
                    loginInfoModelNew.setFakeToken(token);
                    AppMethodBeat.o(40103);
                }

                @Override // com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack
                public void onError(int code, String message) {
                    AppMethodBeat.i(40102);
                    iDataCallBack.onError(code, message);
                    AppMethodBeat.o(40102);
                }
            });
            AppMethodBeat.o(40730);
            return "";
        } else {
            iDataCallBack.onSuccess(loginInfoModelNew.getFakeToken());
            String fakeToken = loginInfoModelNew.getFakeToken();
            AppMethodBeat.o(40730);
            return fakeToken;
        }
    }
}
