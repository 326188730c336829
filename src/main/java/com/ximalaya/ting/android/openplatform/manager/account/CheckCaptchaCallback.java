/*
 * Turns the login service's captcha-check result into LoginCallback calls. onError forwards the
 * service's code and message unchanged. onSuccess casts the result to CheckCaptchaModel and
 * reports either a failure with code -1 or a map holding only ret 0.
 */
package com.ximalaya.ting.android.openplatform.manager.account;

import com.ximalaya.ting.android.openplatform.manager.account.AccountManager.LoginCallback;
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin;
import com.ximalaya.ting.android.loginservice.base.LoginFailMsg;
import com.ximalaya.ting.android.loginservice.model.CheckCaptchaModel;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;

final class CheckCaptchaCallback implements IDataCallBackUseLogin {
	final AccountManager accountManager;
	final LoginCallback callback;

	CheckCaptchaCallback(final AccountManager accountManager, final LoginCallback callback) {
		this.accountManager = accountManager;
		this.callback = callback;
	}

	@Override
	public final void onError(final int n, final String s) {
		AppMethodBeat.i(40639);
		// Only onSuccess rewrites the code to -1; here the service's own code survives. callback
		// must be non-null, as neither method checks it.
		this.callback.a(new LoginFailMsg(n, s));
		AppMethodBeat.o(40639);
	}

	@Override
	public final void onSuccess(final Object o) {
		AppMethodBeat.i(40640);
		// An object of another type throws ClassCastException here, before the callback hears
		// anything.
		final CheckCaptchaModel checkCaptchaModel = (CheckCaptchaModel)o;
		// A null model and a nonzero ret both fail with code -1. The message is the model's own,
		// or fixed text if the model is null.
		if (checkCaptchaModel == null || checkCaptchaModel.getRet() != 0) {
			final LoginCallback loginCallback = this.callback;
			String msg;
			if (checkCaptchaModel == null) {
				msg = "\u8bf7\u7a0d\u540e\u91cd\u8bd5";
			}
			else {
				// Example: ret 3 with msg "expired" reaches the callback as LoginFailMsg(-1,
				// "expired").
				msg = checkCaptchaModel.getMsg();
			}
			loginCallback.a(new LoginFailMsg(-1, msg));
			AppMethodBeat.o(40640);
		}
		else {
			// Success carries no data, so the callback receives ret 0 alone.
			final HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("ret", 0);
			this.callback.a(hashMap);
			AppMethodBeat.o(40640);
		}
	}
}
