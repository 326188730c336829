/*
 * Makes TrackAction callable from pages under the action name "track".
 */
package com.ximalaya.ting.android.openplatform.jssdk.track;

import com.ximalaya.ting.android.hybridview.jsapi.JsProvider;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class TrackModule extends JsProvider {

    public TrackModule() {
        AppMethodBeat.i(40646);
        registerActionClass("track", TrackAction.class);
        AppMethodBeat.o(40646);
    }
}
