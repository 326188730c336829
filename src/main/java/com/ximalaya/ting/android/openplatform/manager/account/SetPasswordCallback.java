/*
 * Collapses the service's outcome into LoginCallback's two forms. An error becomes LoginFailMsg
 * with code 1 and the service's message, so the service's own code is dropped. A success becomes a
 * map with only ret 0, whatever object arrived.
 */
package com.ximalaya.ting.android.openplatform.manager.account;

import com.ximalaya.ting.android.openplatform.manager.account.AccountManager.LoginCallback;
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin;
import com.ximalaya.ting.android.loginservice.base.LoginFailMsg;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;

/**
 * Adapts a login-service result to LoginCallback. A null callback is allowed and skipped.
 */
final class SetPasswordCallback implements IDataCallBackUseLogin {
	final AccountManager accountManager;
	final LoginCallback callback;

	SetPasswordCallback(final AccountManager accountManager, final LoginCallback callback) {
		this.accountManager = accountManager;
		this.callback = callback;
	}

	@Override
	public final void onError(final int n, final String s) {
		AppMethodBeat.i(40580);
		if (this.callback != null) {
			// Example: onError(-2, "timeout") reaches the callback as LoginFailMsg(1, "timeout").
			this.callback.a(new LoginFailMsg(1, s));
		}
		AppMethodBeat.o(40580);
	}

	@Override
	public final void onSuccess(final Object o) {
		AppMethodBeat.i(40581);
		if (this.callback != null) {
			// A new map is built per call, so the receiver may keep or change it.
			final HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("ret", 0);
			this.callback.a(hashMap);
		}
		AppMethodBeat.o(40581);
	}
}
