/*
 * Routes each incoming call on one Flutter method channel to the ChannelHandler registered for its
 * method name. Subclasses name the channel and, in registerChannels, call register once per
 * handler; register attaches the handler and indexes it under every name it lists. onMethodCall
 * looks up the name and answers notImplemented if it is missing. Otherwise it wraps the result in
 * a ResultProxy bound to this object's Handler.
 */
package com.ximalaya.android.sleeping.flutter.channels;

import android.os.Handler;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.List;

/**
 * 分发，分一个 channel 的一组 method call 到具体的 ChannelHandler 去处理。
 */
public abstract class MethodChannelDispatcher implements MethodChannel.MethodCallHandler {

    /**
     * @return method call 的 channel 名字。
     */
    public abstract String channelName();

    /**
     * 注册一组 ChannelHandler
     */
    public abstract void registerChannels();

    public PluginRegistry.Registrar registrar;

    /**
     * A no-argument Handler binds to the looper of the constructing thread, and ResultProxy posts
     * replies made off the main thread here.
     */
    protected Handler handler = new Handler();

    private HashMap<String, ChannelHandler> handlers = new HashMap<>();

    public MethodChannelDispatcher(PluginRegistry.Registrar registrar) {
        this.registrar = registrar;
        registerChannels();
    }

    public final void register(ChannelHandler channel) {
        channel.attach(registrar);
        final List<String> names = channel.methodNames();
        for (String name : names) {
            handlers.put(name, channel);
        }
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        dispatch(registrar, call, result);
    }

    public void dispatch(PluginRegistry.Registrar registrar, MethodCall call, MethodChannel.Result result) {
        final String method = call.method;
        final ChannelHandler handler = handlers.get(method);
        if (handler == null) {
            result.notImplemented();
            return;
        }
        ResultProxy proxy = new ResultProxy(this.handler, result);
        handler.handle(registrar, call, proxy);
    }
}
