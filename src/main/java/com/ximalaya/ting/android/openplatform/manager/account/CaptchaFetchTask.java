/*
 * Wraps one call to the static AccountManager.loadCaptcha in MyAsyncTask. doInBackground only
 * delegates to requestLogin, which passes the stored activity, param and callback straight
 * through. Any exception thrown out of loadCaptcha becomes a failure with code -1 and fixed text.
 */
package com.ximalaya.ting.android.openplatform.manager.account;

import com.ximalaya.ting.android.openplatform.manager.account.AccountManager.LoginCallback;
import android.app.Activity;

import com.ximalaya.ting.android.loginservice.base.LoginFailMsg;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * Runs loadCaptcha off the calling thread. The outcome goes only to the callback, and the task
 * result is always null.
 */
final class CaptchaFetchTask extends MyAsyncTask<Void, Void, Void> {
	final AccountManager accountManager;
	final Activity activity;
	final LoginCallback callback;
	final String param;

	CaptchaFetchTask(final AccountManager accountManager, final Activity activity, final String param, final LoginCallback callback) {
		this.accountManager = accountManager;
		this.activity = activity;
		this.param = param;
		this.callback = callback;
	}

	@Override
	protected final Void doInBackground(final Void... array) {
		AppMethodBeat.i(40454);
		final Void requestLogin = this.requestLogin();
		AppMethodBeat.o(40454);
		return requestLogin;
	}

	private Void requestLogin() {
		AppMethodBeat.i(40453);
		try {
			// The callback goes to loadCaptcha itself, so normal results reach it from there; the
			// catch below handles only exceptions thrown out of this call.
			AccountManager.loadCaptcha(this.activity, this.param, this.callback);
			AppMethodBeat.o(40453);
		}
		catch (Exception ex) {
			// callback must be non-null, or this line throws from inside the catch.
			this.callback.a(new LoginFailMsg(-1, "\u7f51\u7edc\u9519\u8bef"));
			AppMethodBeat.o(40453);
		}
		return null;
	}
}
