/*
 * Exposes a single script action named close, backed by CloseAction; the provider registers the
 * class, not an instance.
 */
package com.ximalaya.ting.android.openplatform.jssdk.close;

import com.ximalaya.ting.android.hybridview.jsapi.JsProvider;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class CloseModuleRegistry extends JsProvider {

    public CloseModuleRegistry() {

        AppMethodBeat.i(40230);
        registerActionClass("close", CloseAction.class);
        AppMethodBeat.o(40230);

    }

}
