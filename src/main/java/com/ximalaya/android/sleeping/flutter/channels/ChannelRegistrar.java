/*
 * Binds a dispatcher to a Flutter MethodChannel named by its channelName, using the messenger from
 * the public registrar field, which must be set before register is called.
 */
package com.ximalaya.android.sleeping.flutter.channels;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * 注册 channels 到 flutter 世界。
 */
public final class ChannelRegistrar {

    public PluginRegistry.Registrar registrar;

    public final void register(MethodChannelDispatcher channel) {
        AppMethodBeat.i(1220);
        final MethodChannel flutterChannel = new MethodChannel(registrar.messenger(), channel.channelName());
        flutterChannel.setMethodCallHandler(channel);
        AppMethodBeat.o(1220);
    }
}
