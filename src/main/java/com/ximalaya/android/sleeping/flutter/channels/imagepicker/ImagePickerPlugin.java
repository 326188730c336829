/*
 * Claims the "ImagePicker" name for a MethodChannelDispatcher. channelName gives the name, and the
 * empty registerChannels leaves the channel with no handlers.
 */
package com.ximalaya.android.sleeping.flutter.channels.imagepicker;

import com.ximalaya.android.sleeping.flutter.channels.MethodChannelDispatcher;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Dispatcher that MainActivity registers on "ImagePicker". The app names no method or handler for it, so it
 * registers none and every call on the channel is answered not implemented.
 */
public final class ImagePickerPlugin extends MethodChannelDispatcher {

    public ImagePickerPlugin(PluginRegistry.Registrar registrar) {
        super(registrar);
    }

    @Override
    public String channelName() {
        return "ImagePicker";
    }

    @Override
    public void registerChannels() {
    }
}
