/*
 * Answers a page's account query. It checks the login state, picks a way to fetch the user info
 * from the host of the page's last loaded URL, and hands the result to the page's
 * ResponseCallback. Both fetch paths are asynchronous. The LoginInfoCallback or UserInfoCallback
 * it creates carries this action, the login info, the callUserInfo flag and the callback, so the
 * later reply is sent from there.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.account;

import android.net.Uri;

import app.platform.client.main.hybrid.PageContext;
import app.platform.client.main.open.jssdk.DomainChecker;
import app.platform.client.main.open.host.login.LoginHelper;
import app.platform.client.main.open.host.login.UserInfoFetcher;

import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;

import app.platform.client.main.open.jssdk.actions.account.LoginInfoCallback;
import app.platform.client.main.open.jssdk.actions.account.UserInfoCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJsSdkAccountAction extends BaseAction {
	
	@Override
	public boolean needStatRunloop() {
		return false;
	}
	
	/**
	 * When no user is logged in, the reply is sent at once with only isLogin false. Every reply
	 * here goes out only while responseCb.enabled is set.
	 */
	public void getAccountCallBackParams(final PageContext pageContext,final BaseJsSdkAction.ResponseCallback responseCb,boolean callUserInfo){
		try {
			boolean fetchUserInfo = false;
			final Uri hostUri = Uri.parse(pageContext.getWebViewLastLoadUrl());
			String host = hostUri.getHost();
			final LoginInfoModelNew loginInfo =  LoginHelper.manager.getLoginInfo();
			if (LoginHelper.isLoggedIn() && loginInfo!=null) {
				// trusted hosts get the full user info request
				if(host != null){
					// fetchUserInfo becomes true for a trusted domain or the literal host
					// component.xm. A null host, as from a URL without one, leaves it false, so
					// that page takes the UserInfoFetcher path.
					fetchUserInfo = DomainChecker.Holder.INSTANCE.isTrustedDomain(host);
					if (!fetchUserInfo) {
						fetchUserInfo = "component.xm".equals(host);
					}
				}
				
				if(!fetchUserInfo){
					UserInfoFetcher.fetchUserInfo(LoginHelper.manager.getLoginInfo(),  LoginHelper.getAppId(), new LoginInfoCallback(this,loginInfo,callUserInfo, responseCb), true);
				}else{
					CommonRequestM.getUserInfo(new UserInfoCallback(this,loginInfo,callUserInfo, responseCb));
				}
			} else {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("isLogin", false);
				NativeResponse response = NativeResponse.success(jsonObject);
				if (responseCb.enabled) {
					responseCb.onResponse(response);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A JSON failure replies with code -1 and the text JSONException instead of leaving
			// the page without an answer.
			NativeResponse response = new NativeResponse(-1L,"JSONException");
			if (responseCb.enabled) {
				responseCb.onResponse(response);
			}
		}
	}
}
