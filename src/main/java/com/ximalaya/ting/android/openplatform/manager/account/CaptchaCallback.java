/*
 * Turns the login service's captcha answer into a LoginCallback call: a BitmapCaptcha with a
 * background becomes a map of token, captchaType and background, and anything else, an error
 * included, becomes the same -1 failure.
 */
package com.ximalaya.ting.android.openplatform.manager.account;

import com.ximalaya.ting.android.openplatform.manager.account.AccountManager.LoginCallback;
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin;
import com.ximalaya.ting.android.loginservice.base.LoginFailMsg;
import com.ximalaya.ting.android.loginservice.model.BitmapCaptcha;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import android.text.TextUtils;

import java.util.HashMap;

final class CaptchaCallback implements IDataCallBackUseLogin {
	final AccountManager accountManager;
	final LoginCallback callback;

	CaptchaCallback(final AccountManager accountManager, final LoginCallback callback) {
		this.accountManager = accountManager;
		this.callback = callback;
	}

	@Override
	public final void onError(final int n, final String s) {
		// Any error becomes code -1 with a fixed message. n and s are not passed on.
		AppMethodBeat.i(39961);
		this.callback.a(new LoginFailMsg(-1, "\u7f51\u7edc\u9519\u8bef"));
		AppMethodBeat.o(39961);
	}

	@Override
	public final void onSuccess(final Object o) {
		AppMethodBeat.i(39962);
		// The interface is raw, so the answer arrives as Object; anything other than a
		// BitmapCaptcha or null throws ClassCastException here.
		final BitmapCaptcha bitmapCaptcha = (BitmapCaptcha)o;
		// A captcha without a background counts as a failure and is reported the same way as an
		// error.
		if (bitmapCaptcha == null || TextUtils.isEmpty(bitmapCaptcha.getBackground())) {
			this.callback.a(new LoginFailMsg(-1, "\u7f51\u7edc\u9519\u8bef"));
			AppMethodBeat.o(39962);
		}
		else {
			// Passes token, captchaType and background as map entries. callback must be non-null.
			final HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("token", bitmapCaptcha.getToken());
			hashMap.put("captchaType", bitmapCaptcha.getCaptchaType());
			hashMap.put("background", bitmapCaptcha.getBackground());
			// Values go in as the captcha gives them; token and captchaType may be null, since
			// only the background is checked.
			this.callback.a(hashMap);
			AppMethodBeat.o(39962);
		}
	}
}
