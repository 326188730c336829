/*
 * Builds the JsApi provider set for the SDK form of the bridge, binding ten namespace strings to
 * module classes as soon as the object is constructed.
 */
package com.ximalaya.ting.android.openplatform.jssdk;

import android.app.Application;

import com.ximalaya.ting.android.hybridview.jsapi.JsApi;
import com.ximalaya.ting.android.openplatform.jssdk.account.AccountComponentRegistry;
import com.ximalaya.ting.android.openplatform.jssdk.actions.app.JsActionRegistry;
import com.ximalaya.ting.android.openplatform.jssdk.broadcast.BroadcastComponentRegistry;
import com.ximalaya.ting.android.openplatform.jssdk.device.DeviceJsModule;
import com.ximalaya.ting.android.openplatform.jssdk.close.CloseModuleRegistry;
import com.ximalaya.ting.android.openplatform.jssdk.http.RequestModuleRegistry;
import com.ximalaya.ting.android.openplatform.jssdk.navigation.NavigationModuleRegistry;
import com.ximalaya.ting.android.openplatform.jssdk.actions.payment.PaymentActions;
import com.ximalaya.ting.android.openplatform.jssdk.track.TrackModule;
import com.ximalaya.ting.android.openplatform.jssdk.ui.UiModule;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class InitSdkProviderOrActions extends JsApi {

    /**
     * The account, net and page entries match the hybrid initializer's. Here, however, "payment"
     * resolves to PaymentActions rather than PayModuleRegistry, and there is no "env" entry.
     */
    public InitSdkProviderOrActions(Application application) {
        super(application);
        AppMethodBeat.i(40259);
        addProvider("account", AccountComponentRegistry.class);
        addProvider("net", RequestModuleRegistry.class);
        addProvider("page", NavigationModuleRegistry.class);
        // The namespace strings are the lookup keys, so renaming one here must be matched by the
        // JavaScript that calls it; "util" reaches the action registry and "nav" the close module.
        addProvider("util", JsActionRegistry.class);
        addProvider("nav", CloseModuleRegistry.class);
        addProvider("device", DeviceJsModule.class);
        addProvider("notify", BroadcastComponentRegistry.class);
        addProvider("statistic", TrackModule.class);
        addProvider("ui", UiModule.class);
        addProvider("payment", PaymentActions.class);
        AppMethodBeat.o(40259);
    }
}
