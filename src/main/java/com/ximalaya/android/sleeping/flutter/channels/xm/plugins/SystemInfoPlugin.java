/*
 * Serves three device-related requests from Flutter, each using the registrar's current activity.
 * getDebugInfo returns DeviceInfo's report, copyToClipboard puts the given text on the clipboard
 * and reports whether that worked, and shareToOuterApp opens the system share chooser with the
 * given text. No state is kept between calls.
 */
package com.ximalaya.android.sleeping.flutter.channels.xm.plugins;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ximalaya.android.sleeping.flutter.channels.ChannelHandler;
import com.ximalaya.android.sleeping.util.DeviceInfo;
import com.ximalaya.ting.android.xmutil.SystemServiceUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Arrays;
import java.util.List;

public final class SystemInfoPlugin implements ChannelHandler {
    @Override
    public void attach(PluginRegistry.Registrar registrar) {

    }

    @Override
    public List<String> methodNames() {
        return Arrays.asList(
                "getDebugInfo",
                "copyToClipboard",
                "shareToOuterApp");
    }

    @Override
    public void handle(PluginRegistry.Registrar registrar, MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "getDebugInfo":
                // The report is built from the current activity and returned as is.
                result.success(DeviceInfo.buildReport(registrar.activity()));
                break;
            case "copyToClipboard":
                String text = (String) call.arguments;
                boolean copyResult = SystemServiceUtil.copyToClipboard(registrar.activity(), text);
                // SystemServiceUtil reports failure through its boolean result, which becomes an
                // "error" code with no message.
                if (copyResult) {
                    result.success(null);
                } else {
                    result.error("error", null, null);
                }
                break;
            case "shareToOuterApp":
                String desc = (String) call.arguments;
                Activity activity = registrar.activity();

                // Empty or null text is rejected before the activity is used, so no empty share
                // sheet opens.
                if (TextUtils.isEmpty(desc)) {
                    result.error("分享失败", null, null);
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                // NEW_TASK lets the send intent start even if the activity context behaves like a
                // non-activity one.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_TEXT, desc);
                // The chooser makes the user pick an app every time; success is returned as soon
                // as it opens, not after sharing.
                activity.startActivity(Intent.createChooser(intent, "分享App基础信息"));
                result.success(null);
                break;
            default:
                // Unknown method names get no reply here, unlike RsaEncryptPlugin, which answers
                // notImplemented.
                break;
        }
    }
}
