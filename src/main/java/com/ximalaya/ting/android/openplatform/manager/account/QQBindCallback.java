/*
 * Passes results through unchanged, then calls AccountManager.refreshUserAccountInfo on the same
 * thread, so the wrapped callback always sees the result before the refresh starts. If the wrapped
 * callback throws, the exception leaves the method and that refresh is skipped.
 */
package com.ximalaya.ting.android.openplatform.manager.account;

import com.ximalaya.ting.android.loginservice.BaseResponse;
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * Forwards each result to the wrapped callback, then refreshes account info on both success and
 * error. callback must be non-null.
 */
final class QQBindCallback implements IDataCallBackUseLogin {
	final AccountManager accountManager;
	final IDataCallBackUseLogin callback;

	QQBindCallback(final AccountManager accountManager, final IDataCallBackUseLogin callback) {
		this.accountManager = accountManager;
		this.callback = callback;
	}

	@Override
	public final void onError(final int n, final String s) {
		AppMethodBeat.i(40132);
		this.callback.onError(n, s);
		// The refresh runs after a failed bind as well, not only after a successful one.
		this.accountManager.refreshUserAccountInfo();
		AppMethodBeat.o(40132);
	}

	@Override
	public final void onSuccess(final Object o) {
		AppMethodBeat.i(40133);
		// The cast requires o to be a BaseResponse.
		this.callback.onSuccess((BaseResponse)o);
		this.accountManager.refreshUserAccountInfo();
		AppMethodBeat.o(40133);
	}
}
