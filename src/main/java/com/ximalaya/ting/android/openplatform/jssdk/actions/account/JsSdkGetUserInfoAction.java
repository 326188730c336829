/*
 * Handles the page's getUserInfo call by passing it to the inherited account lookup with
 * callUserInfo set to true. The request's JSON data, caller component and module name are not
 * used.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.account;

import app.platform.client.main.hybrid.PageContext;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import org.json.JSONObject;

public class JsSdkGetUserInfoAction extends BaseJsSdkAccountAction {
	

	@Override
	public void doAction(PageContext pageContext,JSONObject jsonData, BaseJsSdkAction.ResponseCallback responseCb, Component callerComp, String moduleName) {
		getAccountCallBackParams(pageContext, responseCb, true);
	}

	@Override
	public boolean needStatRunloop() {
		return false;
	}
}
