/*
 * Registers the account JS actions with the hybrid provider, mapping the names getUserInfo and
 * watchAccountChange to their component classes when the provider is constructed.
 */
package com.ximalaya.ting.android.openplatform.jssdk.account;

import com.ximalaya.ting.android.hybridview.jsapi.JsProvider;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class AccountComponentRegistry extends JsProvider {

    public AccountComponentRegistry() {
        AppMethodBeat.i(40554);
        registerActionClass("getUserInfo", GetUserInfoComponent.class);
        registerActionClass("watchAccountChange", WatchAccountChangeComponent.class);
        AppMethodBeat.o(40554);
    }
}
