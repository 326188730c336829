/*
 * Supplies a final no-op attach, leaving subclasses to implement methodNames and handle.
 */
package com.ximalaya.android.sleeping.flutter.channels;

import io.flutter.plugin.common.PluginRegistry;

public abstract class AbstractChannelHandler implements ChannelHandler {

    @Override
    public final void attach(PluginRegistry.Registrar registrar) { }
}
