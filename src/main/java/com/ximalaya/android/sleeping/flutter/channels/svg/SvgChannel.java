/*
 * Claims the "Svg" name for a MethodChannelDispatcher. channelName gives the name, and the empty
 * registerChannels gives it no handlers.
 */
package com.ximalaya.android.sleeping.flutter.channels.svg;

import com.ximalaya.android.sleeping.flutter.channels.MethodChannelDispatcher;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Dispatcher that MainActivity registers on "Svg". The app names no method or handler for it, so
 * it registers none and every call on the channel is answered not implemented.
 */
public final class SvgChannel extends MethodChannelDispatcher {

    public SvgChannel(PluginRegistry.Registrar registrar) {
        super(registrar);
    }

    @Override
    public String channelName() {
        return "Svg";
    }

    @Override
    public void registerChannels() {
    }
}
