/*
 * Claims the "Channel" name for a MethodChannelDispatcher. channelName supplies the name, and the
 * empty registerChannels leaves it without any handler.
 */
package com.ximalaya.android.sleeping.flutter.channels.common;

import com.ximalaya.android.sleeping.flutter.channels.MethodChannelDispatcher;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Dispatcher that MainActivity registers on "Channel". The app names no method or handler for it, so it
 * registers none and every call on the channel is answered not implemented.
 */
public final class ChannelPlugin extends MethodChannelDispatcher {

    public ChannelPlugin(PluginRegistry.Registrar registrar) {
        super(registrar);
    }

    @Override
    public String channelName() {
        return "Channel";
    }

    @Override
    public void registerChannels() {
    }
}
