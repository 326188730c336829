package com.ximalaya.android.sleeping.flutter.channels;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.List;

/**
 * One handler may serve several method names of a channel.
 */
public interface ChannelHandler {

    /**
     * Called by MethodChannelDispatcher.register before methodNames is read.
     */
    void attach(PluginRegistry.Registrar registrar);

    /**
     * @return channel method 名称 数组
     */
    List<String> methodNames();

    /**
     * 处理一个 channel method call 的回调
     */
    void handle(PluginRegistry.Registrar registrar, MethodCall call, MethodChannel.Result result);
}
