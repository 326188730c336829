/*
 * Moves the login result to SpKeys.KEY_LOGIN_RESULT_NEW once AsyncGson hands back its serialized
 * form. postResult casts that result to String, so anything else throws ClassCastException.
 * postException does nothing, so a failed conversion leaves both keys as they were.
 */
package com.ximalaya.ting.android.openplatform.manager.account;

import com.ximalaya.ting.android.opensdk.util.AsyncGson;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.openplatform.config.SpKeys;

final class SaveLoginResultCallback implements AsyncGson.IResult {
	final AccountManager accountManager;

	SaveLoginResultCallback(final AccountManager accountManager) {
		this.accountManager = accountManager;
	}

	@Override
	public final void postException(final Exception ex) {
	}

	@Override
	public final void postResult(final Object o) {
		AppMethodBeat.i(39745);
		final String s = (String)o;
		// store the serialized result under the new key and drop the old one
		this.accountManager.preferences.edit().putString(SpKeys.KEY_LOGIN_RESULT_NEW, s).apply();
		// The old key is removed only after the new key is written, so the result stays stored
		// under one of the two keys throughout.
		this.accountManager.preferences.edit().remove(SpKeys.KEY_LOGIN_RESULT).apply();
		AppMethodBeat.o(39745);
	}
}
