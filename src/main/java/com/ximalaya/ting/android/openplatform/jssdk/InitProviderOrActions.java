/*
 * Registers the providers that pages in the hybrid view can reach, by binding five namespace
 * strings to module classes inside the constructor. Registration finishes during construction, so
 * the mapping exists as soon as the initializer does. The "env" namespace is bound to the hybrid
 * view's own ready module, not to a class from this package.
 */
package com.ximalaya.ting.android.openplatform.jssdk;

import android.app.Application;

import com.ximalaya.ting.android.hybridview.HybridInitializer;
import com.ximalaya.ting.android.hybridview.jsready.JsReadyModule;
import com.ximalaya.ting.android.openplatform.jssdk.account.AccountComponentRegistry;
import com.ximalaya.ting.android.openplatform.jssdk.http.RequestModuleRegistry;
import com.ximalaya.ting.android.openplatform.jssdk.navigation.NavigationModuleRegistry;
import com.ximalaya.ting.android.openplatform.jssdk.pay.PayModuleRegistry;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class InitProviderOrActions extends HybridInitializer {

    public InitProviderOrActions(Application application) {
        super(application);
        AppMethodBeat.i(41020);
        addProvider("account", AccountComponentRegistry.class);
        addProvider("net", RequestModuleRegistry.class);
        addProvider("page", NavigationModuleRegistry.class);
        addProvider("env", JsReadyModule.class);
        addProvider("payment", PayModuleRegistry.class);
        AppMethodBeat.o(41020);
    }
}
