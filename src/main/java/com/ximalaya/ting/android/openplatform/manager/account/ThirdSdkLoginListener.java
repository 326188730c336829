/*
 * Answers the login service's request for a third-party login strategy by type: 4 gives WXLogin, 2
 * gives QQLogin and 1 gives SinaWbLogin, each a fresh instance per call. Every known type also
 * becomes AccountManager.loginStrategy. The QQ and Sina instances are kept in their own fields as
 * well, replacing the previous ones.
 */
package com.ximalaya.ting.android.openplatform.manager.account;

import com.ximalaya.ting.android.loginservice.base.IThirdLoginStrategyFactory;
import com.ximalaya.ting.android.loginservice.loginstrategy.AbLoginStrategy;
import com.ximalaya.ting.android.loginservice.loginstrategy.QQLogin;
import com.ximalaya.ting.android.loginservice.loginstrategy.SinaWbLogin;
import com.ximalaya.ting.android.loginservice.loginstrategy.WXLogin;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

final class ThirdSdkLoginListener implements IThirdLoginStrategyFactory {
	final AccountManager accountManager;

	ThirdSdkLoginListener(final AccountManager accountManager) {
		this.accountManager = accountManager;
	}

	@Override
	public final AbLoginStrategy getLoginStrategyByType(final int n) {
		AppMethodBeat.i(40888);
		AbLoginStrategy strategy;
		switch(n) {
			case 4: {
				// WXLogin has no field of its own on AccountManager; it is kept only as
				// loginStrategy.
				strategy = new WXLogin();
				break;
			}
			case 2: {
				// The chained assignment gives qqLogin and loginStrategy the same object.
				strategy = this.accountManager.qqLogin = new QQLogin();
				break;
			}
			case 1: {
				strategy = this.accountManager.sinaWbLogin = new SinaWbLogin();
				break;
			}
			default: {
				// An unknown type throws only in debug builds. Otherwise it returns null and
				// leaves loginStrategy unchanged.
				if (ConstantsOpenSdk.isDebug) {
					final RuntimeException ex = new RuntimeException("\u6ca1\u6709\u53ef\u4ee5\u9009\u62e9\u7684\u7b2c\u4e09\u65b9\u767b\u5f55\u65b9\u5f0f");
					// AppMethodBeat.o runs before every exit, including the throw, so it always
					// pairs with i.
					AppMethodBeat.o(40888);
					throw ex;
				}
				AppMethodBeat.o(40888);
				return null;
			}
		}
		// Reached only by the three known types.
		this.accountManager.loginStrategy = strategy;
		AppMethodBeat.o(40888);
		return strategy;
	}
}
