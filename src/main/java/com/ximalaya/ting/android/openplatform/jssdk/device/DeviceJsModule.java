/*
 * Registers the two device actions under their JS names, mapping getDeviceInfo to
 * DeviceInfoHandler and getNetworkType to NetworkTypeHandler.
 */
package com.ximalaya.ting.android.openplatform.jssdk.device;

import com.ximalaya.ting.android.hybridview.jsapi.JsProvider;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class DeviceJsModule extends JsProvider {

    public DeviceJsModule() {
        super();
        AppMethodBeat.i(39948);
        registerActionClass("getDeviceInfo", DeviceInfoHandler.class);
        registerActionClass("getNetworkType", NetworkTypeHandler.class);
        AppMethodBeat.o(39948);
    }
}
