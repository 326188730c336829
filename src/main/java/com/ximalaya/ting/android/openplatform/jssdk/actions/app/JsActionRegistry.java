/*
 * Binds each JavaScript action name a page may call, such as getMainColor or share, to the class
 * that handles it, with all five bindings made in the constructor.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.app;

import com.ximalaya.ting.android.hybridview.jsapi.JsProvider;
import com.ximalaya.ting.android.openplatform.jssdk.encrypt.EncryptAction;
import com.ximalaya.ting.android.openplatform.jssdk.navigation.OpenSchemeAction;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class JsActionRegistry extends JsProvider {
    public JsActionRegistry() {
        AppMethodBeat.i(39940);
        registerActionClass("openLink", OpenSchemeAction.class);
        registerActionClass("getMainColor", GetMainColorAction.class);
        registerActionClass("encrypt", EncryptAction.class);
        registerActionClass("queryTodayPlayDuration", PlayDurationAction.class);
        registerActionClass("share", ShareAction.class);
        AppMethodBeat.o(39940);
    }
}
