/*
 * Base class for account bridge actions. It turns the stored login info into the JSON object
 * returned to the page, and it opts out of the stat run loop.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.account;

import app.platform.client.main.open.host.login.LoginHelper;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseAccountAction extends BaseAction {
	
	@Override
	public boolean needStatRunloop() {
		return false;
	}

	/**
	 * All fields are written only when LoginHelper reports a login and loginInfo is non-null;
	 * otherwise the object holds just isLogin false. A JSONException is printed, and whatever was
	 * put so far is returned.
	 */
	public JSONObject getAccountCallBackParams(final LoginInfoModelNew loginInfo){
		JSONObject jsonObject = new JSONObject();
		try {
			if (LoginHelper.isLoggedIn() && loginInfo!=null) {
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
		return jsonObject;
	}
}
