/*
 * Lets Flutter store a countdown time and sends a notice back to Flutter when the countdown
 * finishes. setCountDownTime writes the value as an int under "countDownTime" in the
 * "play_history" shared preferences. The class is its own broadcast receiver: attach registers it
 * for the local broadcast "action_count_down_complete", and each such broadcast is forwarded as an
 * onCountDownComplete event on the "GlobalCountDown" event channel.
 */
package com.ximalaya.android.sleeping.flutter.channels.xm.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ximalaya.android.sleeping.flutter.channels.ChannelHandler;
import com.ximalaya.android.sleeping.flutter.channels.XMEventChannel;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局倒计时设置
 */
public class GlobalCountDownPlugin extends BroadcastReceiver implements ChannelHandler {

    private XMEventChannel channel;

    @Override
    public void attach(PluginRegistry.Registrar registrar) {
        // The channel has to exist before the receiver is registered on the next lines, since
        // onReceive sends through it.
        channel = new XMEventChannel(registrar, "GlobalCountDown");

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_count_down_complete");
        // Registers with the app-local broadcast manager, so only broadcasts sent through
        // LocalBroadcastManager within the app reach onReceive.
        LocalBroadcastManager.getInstance(registrar.context())
                .registerReceiver(this, intentFilter);
    }

    @Override
    public List<String> methodNames() {
        return Arrays.asList(
                "setCountDownTime",
                "");
    }

    @Override
    public void handle(PluginRegistry.Registrar registrar, MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "setCountDownTime":
                // The argument has to arrive as an Integer; any other type throws
                // ClassCastException before anything is saved.
                int time = (int) call.arguments;
                SharedPreferencesUtil spu = new SharedPreferencesUtil(OpenPlatform.getApplication(), "play_history");
                spu.saveInt("countDownTime", time);
                result.success(null);
                break;
            // Unknown methods get no reply at all, not even notImplemented.
            default:
                break;
        }
    }

    /**
     * 收到倒计时结束广播后通知 Flutter
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The filter accepts only this action, but the check is repeated before building the event
        // map.
        if (TextUtils.equals(intent.getAction(), "action_count_down_complete")) {
            Map<String, Object> params = new HashMap<>();
            params.put("event", "onCountDownComplete");
            channel.success(params);
        }
    }
}
