/*
 * Registers ConfigHandler as the action behind the "config" call, so JavaScript config requests
 * are routed to it.
 */
package com.ximalaya.ting.android.hybridview.jsapi.auth;

import com.ximalaya.ting.android.hybridview.jsapi.JsProvider;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * 负责 config 接口
 */
public class JsConfigModule extends JsProvider{
    public JsConfigModule() {
        AppMethodBeat.i(39039);
        registerActionClass("config", ConfigHandler.class);
        AppMethodBeat.o(39039);
    }
}
