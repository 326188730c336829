/*
 * Starts a QQ authorization for account binding and turns the JSON result into a parameter map for
 * the bind flow. getBindKey creates a Tencent instance and runs a set of client checks. It then
 * passes an anonymous IUiListener to mTencent.a, and that listener reports through the
 * onBindInfoCallBack and onBindError methods inherited from AbBindStrategy. The pending listener
 * is kept in mIUiListener, where getIUiListener can reach it, until one of its three callbacks
 * clears it. parseQQParams is the shared step that turns a successful response into the map.
 */
package com.ximalaya.ting.android.loginservice.loginstrategy;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.open.d.h;
import com.tencent.open.d.j;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.ximalaya.ting.android.loginservice.ConstantsForLogin;
import com.ximalaya.ting.android.loginservice.bindstrategy.AbBindStrategy;
import com.ximalaya.ting.android.loginservice.bindstrategy.BindFailMsg;
import com.ximalaya.ting.android.loginservice.bindstrategy.IBindCallBack;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class QQBind extends AbBindStrategy {
    /**
     * Set only once authorization has started, and reset to null in each listener callback, so a
     * non-null value means a request is still waiting for its result.
     */
    private IUiListener mIUiListener;

    /**
     * Builds the bind parameters from a QQ response. access_token is required: getString throws
     * JSONException when it is absent, and the caller reports that as code 3. expires_in and
     * openid are optional; optString gives an empty string when they are missing, so their keys
     * are left out. For example, {access_token: t, openid: o} yields thirdpartyId, accessToken=t
     * and openId=o, with no expireIn.
     */
    private static Map<String,String> parseQQParams(JSONObject result) throws JSONException {
        AppMethodBeat.i(9512);
        String accessToken ;
        Map<String, String> params = new HashMap<>();
        // The third-party id for login flag 2 is turned into text by concatenating it with an
        // empty string.
        params.put("thirdpartyId", ConstantsForLogin.getThirdIdByLoginFlag(2)+"");
        accessToken = result.getString("access_token");
        params.put("accessToken", accessToken);
        String expireIn = result.optString("expires_in");
        if (!TextUtils.isEmpty(expireIn)) {
            params.put("expireIn",expireIn);
        }
        String qqIn = result.optString("openid");
        if (!TextUtils.isEmpty(qqIn)){
            params.put("openId", qqIn);
        }
        AppMethodBeat.o(9512);
        return params;
    }

    @Override
    public void getBindKey(Activity activity, final IBindCallBack bindCallBack) {
        AppMethodBeat.i(9513);
        // When no instance is created the method returns early, and no success or error callback
        // is made.
        Tencent mTencent = Tencent.createInstance(ConstantsForLogin.QQ_APP_ID, activity.getApplicationContext());
        if(mTencent==null){
            AppMethodBeat.o(9513);
            return;
        }
        // 检查是否安装了可用的QQ客户端
        boolean ready = j.d(activity)
                && (h
                .a(activity, "com.tencent.minihd.qq") != null);
        // Each later check is joined with ||, so passing any one of the four checks is enough to
        // continue.
        ready = ready
                || h.c(activity, "4.1") >= 0;
        ready = ready
                || h.a(h.a(activity, "com.tencent.tim"),
                "1.1") >= 0;
        ready = ready
                || h.a(h.a(activity, "com.tencent.qim"),
                "1.0") >= 0;
        // None of the checks passed, so code 6 is reported and no authorization is started.
        if (!ready) {
            onBindError(BindFailMsg.createBindFailMsgByCode(6));
            AppMethodBeat.o(9513);
            return;
        }
        // A valid session is signed out first, as QQLogin does, so authorization always starts.
        if (mTencent.b()) {
            mTencent.a();
        }
        if (!mTencent.b()) {
            IUiListener listener = new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    AppMethodBeat.i(9508);
                    // The field is cleared first, so the listener is released even when parsing
                    // fails below.
                    mIUiListener = null;
                    // The response is cast to JSONObject, and a null response is reported as code
                    // 2.
                    JSONObject result = (JSONObject) response;
                    if (result == null) {
                        onBindError(BindFailMsg.createBindFailMsgByCode(2));
                        AppMethodBeat.o(9508);
                        return;
                    }
                    try {
                        // When a ret field is present it decides the outcome: 0 goes through
                        // parseQQParams, and any other value is passed on as the code together
                        // with the response's msg text. A response with no ret at all is treated
                        // as a success.
                        if (result.has("ret")){
                            int ret = result.getInt("ret");
                            if (ret == 0){
                                Map<String, String> params = parseQQParams(result);
                                onBindInfoCallBack(params);
                                AppMethodBeat.o(9508);
                                return;
                            }else{
                                BindFailMsg bindFailMsg = new BindFailMsg(result.optInt("ret"), result.optString("msg"));
                                onBindError(bindFailMsg);
                                AppMethodBeat.o(9508);
                                return;
                            }
                        }
                        Map<String, String> params = parseQQParams(result);
                        onBindInfoCallBack(params);
                    } catch (JSONException e) {
                        onBindError(BindFailMsg.createBindFailMsgByCode(3));
                        AppMethodBeat.o(9508);
                        return;
                    }
                    AppMethodBeat.o(9508);
                }

                @Override
                public void onError(UiError uiError) {
                    AppMethodBeat.i(9509);
                    // onError reports code 4 and onCancel reports code 5, and both drop the stored
                    // listener just as onComplete does.
                    onBindError(BindFailMsg.createBindFailMsgByCode(4));
                    mIUiListener = null;
                    AppMethodBeat.o(9509);

                }

                @Override
                public void onCancel() {
                    AppMethodBeat.i(9510);
                    onBindError(BindFailMsg.createBindFailMsgByCode(5));
                    mIUiListener = null;
                    AppMethodBeat.o(9510);
                }
            };
            mTencent.a(activity,ConstantsForLogin.QQ_SCOPE, listener);
            // The listener is stored after mTencent.a returns, and callers read it through
            // getIUiListener.
            mIUiListener = listener;
        }
        AppMethodBeat.o(9513);
    }

    /**
     * Returns the listener of the pending request. It is null before any request and after any
     * callback has run.
     */
    public IUiListener getIUiListener() {
        return mIUiListener;
    }
}
