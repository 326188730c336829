package com.ximalaya.ting.android.openplatform.manager.account;

import android.app.Activity;

import com.ximalaya.ting.android.loginservice.base.LoginFailMsg;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * Runs startLogin off the calling thread. The outcome goes only to the callback, and the task
 * result is always null.
 */
final class AccountManagerTask5 extends MyAsyncTask<Void, Void, Void> {
	final AccountManager accountManager;
	final Activity activity;
	final LoginCallback callback;
	final String param;

	AccountManagerTask5(final AccountManager accountManager, final Activity activity, final String param, final LoginCallback callback) {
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
			AccountManager.startLogin(this.activity, this.param, this.callback);
			AppMethodBeat.o(40453);
		}
		catch (Exception ex) {
			this.callback.onFailure(new LoginFailMsg(-1, "\u7f51\u7edc\u9519\u8bef"));
			AppMethodBeat.o(40453);
		}
		return null;
	}
}
