/*
 * Answers every call routed to it with notImplemented and advertises no method names, so it keeps
 * no state and needs no particular call order.
 */
package com.ximalaya.android.sleeping.flutter.channels.xm.plugins;

import com.ximalaya.android.sleeping.flutter.channels.AbstractChannelHandler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Collections;
import java.util.List;

/**
 * Event-library (analytics events) handler that XmPluginChannel registers on "xm". The app names no
 * method for it, so it maps none: the dispatcher answers every call not implemented.
 */
public final class EventLibraryPlugin extends AbstractChannelHandler {

    @Override
    public List<String> methodNames() {
        return Collections.emptyList();
    }

    @Override
    public void handle(PluginRegistry.Registrar registrar, MethodCall call, MethodChannel.Result result) {
        // Every call ends here, whatever its method name or arguments, so the Flutter side always
        // gets a not-implemented reply.
        result.notImplemented();
    }
}
