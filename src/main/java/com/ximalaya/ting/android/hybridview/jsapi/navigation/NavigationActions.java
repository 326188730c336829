/*
 * Registers the four navigation action names, startPage, startPageForResult, getPageData and
 * postMessage, with their handler classes on the ActionRouter base, so each request name is
 * dispatched to its class.
 */
package com.ximalaya.ting.android.hybridview.jsapi.navigation;

import com.ximalaya.ting.android.hybridview.jsapi.ActionRouter;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class NavigationActions extends ActionRouter {

    public NavigationActions() {
        AppMethodBeat.i(32445);
        registerActionClass("startPage", StartPageAction.class);
        registerActionClass("startPageForResult", StartPageForResultAction.class);
        registerActionClass("getPageData", GetPageDataAction.class);
        registerActionClass("postMessage", PostMessageAction.class);
        AppMethodBeat.o(32445);
    }
}
