/*
 * Registers the single JS action sendBroadcast, mapping that name to SendBroadcastComponent when
 * the provider is constructed.
 */
package com.ximalaya.ting.android.openplatform.jssdk.broadcast;

import com.ximalaya.ting.android.hybridview.jsapi.JsProvider;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class BroadcastComponentRegistry extends JsProvider {

    public BroadcastComponentRegistry() {
        AppMethodBeat.i(40285);
        registerActionClass("sendBroadcast", SendBroadcastComponent.class);
        AppMethodBeat.o(40285);
    }
}
