/*
 * Exposes one method, encryptByPublicKey, which passes the string argument to LoginEncryptUtil's
 * native public-key encryption and returns the result to Flutter. The work runs synchronously on
 * the calling thread, and no state is kept between calls.
 */
package com.ximalaya.android.sleeping.flutter.channels.xm.plugins;

import android.content.Context;

import com.ximalaya.android.sleeping.flutter.channels.ChannelHandler;
import com.ximalaya.ting.android.loginservice.LoginEncryptUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Arrays;
import java.util.List;

public final class RsaEncryptPlugin implements ChannelHandler {
    @Override
    public void attach(PluginRegistry.Registrar registrar) {

    }

    @Override
    public List<String> methodNames() {
        return Arrays.asList("encryptByPublicKey");
    }

    @Override
    public void handle(PluginRegistry.Registrar registrar, MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "encryptByPublicKey": {
                final Context context = registrar.context();
                String key = (String) call.arguments;
                // The argument is the plain text to encrypt; whatever the native call returns,
                // null included, is passed back unchanged.
                String encrypted =  LoginEncryptUtil.getInstance().encryptByPublicKeyNative(key);
                result.success(encrypted);
            }
            break;
            default:
                // Any other method name is answered with notImplemented.
                result.notImplemented();
                break;
        }
    }
}
