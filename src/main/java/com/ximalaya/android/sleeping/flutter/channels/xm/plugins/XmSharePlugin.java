/*
 * Gives a dispatcher its channel name and registers no handlers. Apart from the registrar passed
 * up to the base class, it keeps no state.
 */
package com.ximalaya.android.sleeping.flutter.channels.xm.plugins;

import com.ximalaya.android.sleeping.flutter.channels.MethodChannelDispatcher;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Dispatcher that MainActivity registers on "XmShare". The app names no method or handler for it, so it
 * registers none and every call on the channel is answered not implemented.
 */
public final class XmSharePlugin extends MethodChannelDispatcher {

    /**
     * The registrar is only handed to the superclass constructor. No field here stores it.
     */
    public XmSharePlugin(PluginRegistry.Registrar registrar) {
        super(registrar);
    }

    @Override
    public String channelName() {
        return "XmShare";
    }

    @Override
    public void registerChannels() {
    }
}
