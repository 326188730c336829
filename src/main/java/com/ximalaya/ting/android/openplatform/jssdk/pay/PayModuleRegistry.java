/*
 * Exposes getPayChannels and pay to script through an ActionRouter rather than the JsProvider base
 * the other registries use.
 */
package com.ximalaya.ting.android.openplatform.jssdk.pay;

import com.ximalaya.ting.android.hybridview.jsapi.ActionRouter;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class PayModuleRegistry extends ActionRouter {
    public PayModuleRegistry() {
        AppMethodBeat.i(39748);
        registerActionClass("getPayChannels", PayChannelsAction.class);
        registerActionClass("pay", PayAction.class);
        AppMethodBeat.o(39748);
    }
}
