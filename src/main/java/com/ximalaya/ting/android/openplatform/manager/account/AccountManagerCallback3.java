package com.ximalaya.ting.android.openplatform.manager.account;

import com.ximalaya.ting.android.loginservice.BaseResponse;
import com.ximalaya.ting.android.loginservice.base.IDataCallBackUseLogin;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * Forwards each result to the wrapped callback, then calls refreshAfterRequest on both paths.
 * callback must be non-null.
 */
final class AccountManagerCallback3 implements IDataCallBackUseLogin {
	final AccountManager accountManager;
	final IDataCallBackUseLogin callback;

	AccountManagerCallback3(final AccountManager accountManager, final IDataCallBackUseLogin callback) {
		this.accountManager = accountManager;
		this.callback = callback;
	}

	@Override
	public final void onError(final int n, final String s) {
		AppMethodBeat.i(40790);
		this.callback.onError(n, s);
		this.accountManager.refreshAfterRequest();
		AppMethodBeat.o(40790);
	}

	@Override
	public final void onSuccess(final Object o) {
		AppMethodBeat.i(40791);
		// The cast requires o to be a BaseResponse.
		this.callback.onSuccess((BaseResponse)o);
		this.accountManager.refreshAfterRequest();
		AppMethodBeat.o(40791);
	}
}
