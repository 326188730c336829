/*
 * Builds the navigation provider by mapping six script action names to handler classes: page pause
 * and resume listeners, starting a page with or without a result, passing a message, and sending a
 * broadcast.
 */
package com.ximalaya.ting.android.openplatform.jssdk.navigation;

import com.ximalaya.ting.android.hybridview.jsapi.JsProvider;
import com.ximalaya.ting.android.hybridview.jsapi.navigation.PostMessageAction;
import com.ximalaya.ting.android.hybridview.jsapi.navigation.StartPageForResultAction;
import com.ximalaya.ting.android.openplatform.jssdk.broadcast.SendBroadcastComponent;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class NavigationModuleRegistry extends JsProvider {

    public NavigationModuleRegistry() {
        AppMethodBeat.i(40303);
        registerActionClass("onPagePause", PagePauseAction.class);
        registerActionClass("onPageResume", PageResumeAction.class);
        registerActionClass("startPage", StartPageAction.class);
        registerActionClass("startPageForResult", StartPageForResultAction.class);
        // The for-result and message actions come from the hybridview library, while sendBroadcast
        // is served by a Component class from the broadcast package.
        registerActionClass("passMessage", PostMessageAction.class);
        registerActionClass("sendBroadcast", SendBroadcastComponent.class);
        AppMethodBeat.o(40303);
    }
}
