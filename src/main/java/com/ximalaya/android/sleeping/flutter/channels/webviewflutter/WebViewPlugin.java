/*
 * Sets up the webview plugin at registration time: the constructor registers the webview view
 * factory and a cookie_manager method channel, and registerChannels adds the HybridBroadcast event
 * channel.
 */
package com.ximalaya.android.sleeping.flutter.channels.webviewflutter;

import com.ximalaya.android.sleeping.flutter.channels.MethodChannelDispatcher;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * 注册webview平台视图与cookie_manager通道
 */
public final class WebViewPlugin extends  MethodChannelDispatcher {
    public WebViewPlugin(PluginRegistry.Registrar registrar) {
        super(registrar);
        AppMethodBeat.i(1028);
        registrar
                .platformViewRegistry()
                .registerViewFactory("plugins.flutter.io/webview", new WebViewFactory(registrar.messenger(), registrar));
        new MethodChannel(registrar.messenger(), "plugins.flutter.io/cookie_manager")
                .setMethodCallHandler(new CookieChannelHandler());
        AppMethodBeat.o(1028);
    }

    @Override
    public final void registerChannels() {
        AppMethodBeat.i(1029);
        // The instance is not kept here; its constructor registers it as a view destroy listener
        // with the registrar.
        new HybridBroadcastChannel(registrar);
        AppMethodBeat.o(1029);
    }

    @Override
    public final String channelName() {
        // Same string as the view type registered in the constructor.
        return "plugins.flutter.io/webview";
    }
}
