package com.ximalaya.ting.android.openplatform.jssdk;

import android.app.Application;

import com.ximalaya.ting.android.hybridview.HybridInitializer;
import com.ximalaya.ting.android.hybridview.jsready.JsReadyModule;
import com.ximalaya.ting.android.openplatform.jssdk.account.AccountComponentRegistry;
import com.ximalaya.ting.android.openplatform.jssdk.actions.net.NetModule;
import com.ximalaya.ting.android.openplatform.jssdk.actions.page.PageModule;
import com.ximalaya.ting.android.openplatform.jssdk.actions.pay.PayModule;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class InitProviderOrActions extends HybridInitializer {

    public InitProviderOrActions(Application application) {
        super(application);
        AppMethodBeat.i(41020);
        addProvider("account", AccountComponentRegistry.class);
        addProvider("net", NetModule.class);
        addProvider("page", PageModule.class);
        addProvider("env", JsReadyModule.class);
        addProvider("payment", PayModule.class);
        AppMethodBeat.o(41020);
    }
}
