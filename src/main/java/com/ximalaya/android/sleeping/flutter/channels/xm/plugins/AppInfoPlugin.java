/*
 * Answers the Flutter "initParams" call with a snapshot of launch and device data for the current
 * activity. handle takes the activity from the registrar and fails fast if it is gone or
 * finishing. Otherwise it fills a string-valued map and passes it to result.success.
 */
package com.ximalaya.android.sleeping.flutter.channels.xm.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.ximalaya.android.sleeping.flutter.channels.AbstractChannelHandler;
import com.ximalaya.ting.android.openplatform.util.DeviceInfo;
import com.ximalaya.ting.android.openplatform.util.DeviceUtil;
import com.ximalaya.ting.android.openplatform.util.StatusBarUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AppInfoPlugin extends AbstractChannelHandler {
    @Override
    public final List<String> methodNames() {
        AppMethodBeat.i(1099);
        // handle does not check methodCall.method, so any call routed to this handler gets the
        // same map.
        List singletonList = Collections.singletonList("initParams");
        AppMethodBeat.o(1099);
        return singletonList;
    }

    @Override
    public final void handle(PluginRegistry.Registrar registrar, MethodCall methodCall, MethodChannel.Result result) {
        AppMethodBeat.i(1100);
        final Activity activity = registrar.activity();
        // A null or finishing activity gets error code "-1" instead of a map, because every value
        // below is read from the activity.
        if (activity == null || activity.isFinishing()) {
            result.error("-1", "页面已关闭", null);
            AppMethodBeat.o(1100);
            return;
        } else {
            Map createMap = new HashMap();
            Intent intent = activity.getIntent();
            // redirectScheme is present only when the launching intent carries a data Uri;
            // otherwise the key is absent rather than empty.
            if (intent != null) {
                Uri data = intent.getData();
                if (data != null) {
                    createMap.put("redirectScheme", data.toString());
                }
            }
            // Every value is sent as a string: API level 30 becomes "30", and the notch check
            // becomes "true" or "false".
            createMap.put("osVersion", String.valueOf(Build.VERSION.SDK_INT));
            createMap.put("version", DeviceInfo.getVersionName(activity));
            createMap.put("isBangScreen", String.valueOf(StatusBarUtil.hasNotchScreen(activity)));
            createMap.put("statusBarHeight", String.valueOf(StatusBarUtil.getStatusBarHeight((Context) activity)));
            createMap.put("deviceId", DeviceUtil.getDeviceId(activity));
            result.success(createMap);
            AppMethodBeat.o(1100);
            return;
        }
    }
}
