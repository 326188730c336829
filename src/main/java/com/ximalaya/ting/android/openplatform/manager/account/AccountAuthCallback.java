/*
 * Adapts an authorization-login result to a LoginCallback. Cancel, abort and error each pass a
 * LoginFailMsg to the callback's a method. Success first saves the login info through
 * AccountManager, then asks CommonRequestM for the user's base profile. When the profile answer
 * arrives, its nickname and avatar sizes are copied into the manager's stored user info, which is
 * saved again before a map with ret 0 is passed on. Each call on the callback is skipped when the
 * callback is null.
 */
package com.ximalaya.ting.android.openplatform.manager.account;

import com.ximalaya.ting.android.openplatform.manager.account.AccountManager.LoginCallback;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.loginservice.base.LoginFailMsg;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.authlogin.AuthResultCallback;

import java.util.HashMap;

/**
 * Saves an authorization login, then fetches the profile before reporting success.
 */
final class AccountAuthCallback implements AuthResultCallback {
	/**
	 * Manager whose getUserInfo is read and changed when the profile arrives; the saves themselves
	 * go through AccountManager.getInstance().
	 */
	final AccountManager accountManager;
	/**
	 * May be null; every path checks it before calling a, so a null callback simply drops the
	 * result.
	 */
	final LoginCallback callback;

	AccountAuthCallback(final AccountManager accountManager, final LoginCallback callback) {
		this.accountManager = accountManager;
		this.callback = callback;
	}

	@Override
	public final void onLoginCancel() {
		AppMethodBeat.i(40970);
		// Cancel is code -2.
		if (this.callback != null) {
			this.callback.a(new LoginFailMsg(-2, "\u5df2\u53d6\u6d88"));
		}
		AppMethodBeat.o(40970);
	}

	@Override
	public final void onLoginError(final int n, final String s) {
		AppMethodBeat.i(40969);
		if (this.callback != null) {
			// The authorization side's code and message are passed through unchanged.
			this.callback.a(new LoginFailMsg(n, s));
		}
		AppMethodBeat.o(40969);
	}

	@Override
	public final void onLoginSuccess(final LoginInfoModelNew loginInfoModelNew) {
		AppMethodBeat.i(40968);
		// Only a non-null model with a nonzero uid and a non-empty token counts. Otherwise nothing
		// is saved and the callback is not called.
		if (loginInfoModelNew != null && loginInfoModelNew.getUid() != 0L && !TextUtils.isEmpty(loginInfoModelNew.getToken())) {
			Log.i("UserInfoManager", "onXMLoginSuccess:  ----- " + new Gson().toJson(loginInfoModelNew));
			// Saved before the fetch so that the nickname and logos update the new user info.
			AccountManager.getInstance().saveUserInfo(loginInfoModelNew);
			// At this point the login is already stored; the request's two outcomes only decide
			// what the caller hears.
			CommonRequestM.getUserInfo(new IDataCallBack<UserBaseInfoModel>() {
				@Override
				public final void onError(final int n, final String s) {
					AppMethodBeat.i(39950);
					if (AccountAuthCallback.this.callback != null) {
						// A failed profile fetch still reports ret 0, so the caller sees success
						// built on the login info saved above, just without a fresh nickname or
						// logos.
						final HashMap<String, Object> hashMap = new HashMap<String, Object>();
						hashMap.put("ret", 0);
						AccountAuthCallback.this.callback.a(hashMap);
					}
					AppMethodBeat.o(39950);
				}

				@Override
				public final void onSuccess(final UserBaseInfoModel userBaseInfoModel) {
					AppMethodBeat.i(39951);
					// Success is reported here only when the saved user info exists.
					if (userBaseInfoModel != null && AccountAuthCallback.this.accountManager.getUserInfo() != null) {
						AccountAuthCallback.this.accountManager.getUserInfo().setNickname(userBaseInfoModel.getNickname());
						// Logos are copied only when an avatar object is present; a null avatar
						// leaves the earlier logo values while the nickname is still updated.
						if (userBaseInfoModel.getAvatar() != null) {
							AccountAuthCallback.this.accountManager.getUserInfo().setMobileLargeLogo(userBaseInfoModel.getAvatar().getLarge());
							AccountAuthCallback.this.accountManager.getUserInfo().setMobileMiddleLogo(userBaseInfoModel.getAvatar().getMiddle());
							AccountAuthCallback.this.accountManager.getUserInfo().setMobileSmallLogo(userBaseInfoModel.getAvatar().getSmall());
						}
						// Saved again so the stored copy carries the nickname and logos, not only
						// the login fields saved before the request.
						AccountManager.getInstance().saveUserInfo(AccountAuthCallback.this.accountManager.getUserInfo());
						if (AccountAuthCallback.this.callback != null) {
							final HashMap<String, Object> hashMap = new HashMap<String, Object>();
							hashMap.put("ret", 0);
							AccountAuthCallback.this.callback.a(hashMap);
						}
					}
					AppMethodBeat.o(39951);
				}
			});
		}
		AppMethodBeat.o(40968);
	}

	@Override
	public final void onLoginAbort() {
		AppMethodBeat.i(40971);
		// Unsupported authorization is reported as code -1 with a fixed message.
		if (this.callback != null) {
			this.callback.a(new LoginFailMsg(-1, "\u6682\u4e0d\u652f\u6301\u6388\u6743\u767b\u5f55\uff0c\u8bf7\u5b89\u88c5\u6700\u65b0\u7248\u559c\u9a6c\u62c9\u96c5"));
		}
		AppMethodBeat.o(40971);
	}
}
