/*
 * Exposes a single script action named request and routes it to HttpRequestHandler from the
 * request package; the class, not an instance, is registered under that name.
 */
package com.ximalaya.ting.android.openplatform.jssdk.http;

import com.ximalaya.ting.android.hybridview.jsapi.JsProvider;
import com.ximalaya.ting.android.openplatform.jssdk.request.HttpRequestHandler;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class RequestModuleRegistry extends JsProvider {

    public RequestModuleRegistry() {
        AppMethodBeat.i(40700);

        registerActionClass("request", HttpRequestHandler.class);
        AppMethodBeat.o(40700);

    }
}
