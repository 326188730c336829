/*
 * Routes the "jsReady" action name to JsReadyHandler, which answers it on behalf of the page.
 */
package com.ximalaya.ting.android.hybridview.jsready;

import com.ximalaya.ting.android.hybridview.jsapi.ActionRouter;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class JsReadyModule extends ActionRouter {
    public JsReadyModule() {
        AppMethodBeat.i(32285);
        registerActionClass("jsReady", JsReadyHandler.class);
        AppMethodBeat.o(32285);
    }
}
