/*
 * Builds the login JSON sent to JS. When the account manager reports a login and the info is
 * non-null, the object has isLogin true plus uid, small mobile logo, token and nickname. Otherwise
 * it holds only isLogin false.
 */
package com.ximalaya.ting.android.openplatform.jssdk.account;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 *  登录信息 JSON 构建基类
 * </pre>
 */

public class LoginInfoComponentBase extends PageJsAction {

    /**
     * Never returns null, and passing null always yields the logged-out shape. If a put throws,
     * the fields added so far are kept and the object is still returned.
     */
    protected static JSONObject toLoginJson(LoginInfoModelNew loginInfo) {
        AppMethodBeat.i(40796);
        JSONObject jsonObject = new JSONObject();
        try {
            if (AccountManager.isLogin() && loginInfo != null) {
                jsonObject.put("isLogin", true);
                jsonObject.put("uid", loginInfo.getUid());
                jsonObject.put("imgUrl", loginInfo.getMobileSmallLogo());
                jsonObject.put("token", loginInfo.getToken());
                jsonObject.put("nickName", loginInfo.getNickname());
            } else {
                jsonObject.put("isLogin", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(40796);
        return jsonObject;
    }
}
