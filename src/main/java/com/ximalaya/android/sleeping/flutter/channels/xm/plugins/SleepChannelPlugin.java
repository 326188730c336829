/*
 * Connects a Flutter method channel to Android features. The features are alarms, vibration,
 * haptics, the keep-screen-on flag, update checks and installs, system settings screens, config
 * lookup, crash reporting, request signing and saving images to the gallery. methodNames declares
 * the channel methods served, and handle sends each call by name to a switch case. Each case reads
 * the Dart arguments as a bare value or a map, does its work against the current Activity, and
 * completes the MethodChannel.Result. checkUpdate and the http path of saveImage pass the Result
 * to an asynchronous callback that replies later, so handle returns before those replies. The
 * class has no fields, so calls share state only through the Activity, AlarmScheduler and the
 * "sleep_alarm" SharedPreferences.
 */
package com.ximalaya.android.sleeping.flutter.channels.xm.plugins;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ximalaya.android.sleep.R;
import com.ximalaya.android.sleeping.flutter.channels.ChannelHandler;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.request.SimpleDataCallback;
import com.ximalaya.android.sleeping.services.UpdateService;
import com.ximalaya.android.sleeping.util.AlarmScheduler;
import com.ximalaya.android.sleeping.util.DartStackReporter;
import com.ximalaya.android.sleeping.util.SignUtil;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.b.ConfigHelper;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.openplatform.util.CacheFileUtils;
import com.ximalaya.ting.android.openplatform.util.DeviceUtil;
import com.ximalaya.ting.android.openplatform.util.IoUtil;
import com.ximalaya.ting.android.openplatform.util.LogUtil;
import com.ximalaya.ting.android.openplatform.util.NotificationUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.xmutil.Logger;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class SleepChannelPlugin implements ChannelHandler {
    @Override
    public List<String> methodNames() {
        AppMethodBeat.i(689);
        List<String> list = new ArrayList<>();
        list.add("moveTaskToBack");
        list.add("addAlarm");
        list.add("cancelAlarm");
        list.add("getAlarm");
        list.add("removeRepeatAlarm");
        list.add("checkUpdate");
        list.add("downloadAndInstall");
        list.add("openAppSettings");
        list.add("openMarket");
        list.add("isRegisterRemoteNotification");
        list.add("getConfigure");
        //信息上报
        list.add("postException");
        list.add("init");
        //用浏览器打开网页
        list.add("openUrl");
        //跳转到浮层权限界面（Android）
        list.add("gotoPermissionOverlay");
        //设置常亮状态
        list.add("keepScreenOn");
        //触感反馈
        list.add("hapticFeedback");
        //保存图片到相册
        list.add("saveImageToMedia");
        list.add("addMultiRepeatAlarm");
        //生成签名参数
        list.add("genSignature");
        //循环震动
        list.add("startCycleVibrate");
        //取消循环震动
        list.add("stopCycleVibrate");
        AppMethodBeat.o(689);
        return list;
    }

    @Override
    public void handle(PluginRegistry.Registrar registrar, MethodCall call, MethodChannel.Result result) {
        // Rejects the call with code "-1" when there is no activity or it is finishing, before any
        // argument is read, so no case runs without a live activity. Each break and return in the
        // switch is preceded by AppMethodBeat.o with the same number as the entry call.
        AppMethodBeat.i(690);
        Activity activity = registrar.activity();
        if (activity == null || activity.isFinishing()) {
            result.error("-1", "\u9875\u9762\u4e0d\u5b58\u5728", null);
            AppMethodBeat.o(690);
            return;
        }
        switch (call.method) {
            case "keepScreenOn": {
                // The argument is a bare boolean, not a map. FLAG_KEEP_SCREEN_ON keeps the display
                // awake while this window is visible, and clearing it restores the normal screen
                // timeout.
                boolean keep = (boolean) call.arguments;
                Window window = activity.getWindow();
                if (keep) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                result.success(null);
                AppMethodBeat.o(690);
                break;
            }
            case "init": {
                // Does no native work and replies success at once, so Dart can await it.
                result.success(null);
                AppMethodBeat.o(690);
                break;
            }
            case "moveTaskToBack": {
                // Passing true moves the whole task to the background even when this activity is
                // not the task root, and leaves the activity alive instead of finishing it.
                activity.moveTaskToBack(true);
                result.success(null);
                AppMethodBeat.o(690);
                break;
            }
            case "startCycleVibrate": {
                Map<String, Object> arguments = (Map) call.arguments;
                //开启多久
                Integer duration = (Integer) arguments.get("duration");
                //间隔多久
                Integer interval = (Integer) arguments.get("interval");
                //循环多少次，-1表示无限循环
                Integer count = (Integer) arguments.get("count");
                //设置震动模式
                long[] pattern;
                //设置重复次数，-1表示不重复，0表示一直重复
                int repeat;
                // With count -1, a three-slot pattern {0, interval, duration} is built with repeat
                // 0. The vibrator then loops back to index 0 and keeps going until
                // stopCycleVibrate cancels it. For example, interval 300 and duration 500 give
                // {0,300,500}.
                if (count == -1) {
                    //只需要填一次就行了
                    pattern = new long[3];
                    pattern[0] = 0;
                    pattern[1] = interval;
                    pattern[2] = duration;
                    repeat = 0;
                } else {
                    // The pattern alternates off and on slots, holding count vibrations of duration
                    // separated by interval. For example, count 2, interval 300 and duration 500
                    // give {0,500,300,500}. count 0 gives an empty pattern.
                    pattern = new long[2 * count];
                    for (int i = 0; i < count; i++) {
                        pattern[2 * i] = i == 0 ? 0 : interval;
                        pattern[2 * i + 1] = duration;
                    }
                    // A repeat of -1 plays the pattern through once and stops.
                    repeat = -1;
                }
                // Uses the same activity that was checked at the top of handle.
                Vibrator vibrator = (Vibrator) registrar.activity().getSystemService(Service.VIBRATOR_SERVICE);
                vibrator.vibrate(pattern, repeat);
                result.success(null);
                AppMethodBeat.o(690);
                break;
            }
            case "stopCycleVibrate": {
                Vibrator vibrator = (Vibrator) registrar.activity().getSystemService(Service.VIBRATOR_SERVICE);
                // cancel stops any pattern started by startCycleVibrate, looping or not, and the
                // reply is success even if nothing was vibrating.
                vibrator.cancel();
                result.success(null);
                AppMethodBeat.o(690);
                break;
            }
            case "genSignature": {
                // Passes the whole argument map on; genSignature sends the reply itself.
                Map<String, Object> params = (Map) call.arguments;
                genSignature(activity, params, result);
                AppMethodBeat.o(690);
                break;
            }
            case "hapticFeedback": {
                Map<String, Object> params = (Map) call.arguments;
                if (activity == null) {
                    result.error("-1", "\u53c2\u6570\u9519\u8bef", null);
                    AppMethodBeat.o(690);
                    return;
                }
                // type picks the constant: 1 gives VIRTUAL_KEY, 2 KEYBOARD_TAP, 3 CONTEXT_CLICK
                // and 4 CLOCK_TICK. Any other value keeps LONG_PRESS, so type 7 gives a long-press
                // pulse.
                Integer type = (Integer) params.get("type");
                boolean isForce = (boolean) params.get("isForce");
                View view = activity.getWindow().getDecorView();
                int realType = HapticFeedbackConstants.LONG_PRESS;
                switch (type) {
                    case 1:
                        realType = HapticFeedbackConstants.VIRTUAL_KEY;
                        break;
                    case 2:
                        realType = HapticFeedbackConstants.KEYBOARD_TAP;
                        break;
                    case 3:
                        realType = HapticFeedbackConstants.CONTEXT_CLICK;
                        break;
                    case 4:
                        realType = HapticFeedbackConstants.CLOCK_TICK;
                        break;
                    default:
                        break;
                }
                // The decor view is used so no particular widget view is needed. When isForce is
                // set, FLAG_IGNORE_GLOBAL_SETTING makes the view ignore the user's system haptic
                // setting. The boolean returned by performHapticFeedback is ignored, so the reply
                // is always success.
                view.performHapticFeedback(realType,
                        isForce ? HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING : 0);
                result.success(null);
                AppMethodBeat.o(690);
                break;
            }
            case "addAlarm": {
                Map<String, Object> params = (Map) call.arguments;
                // Checks that hour and minute are present before their int casts further down.
                if (!params.containsKey("hour") || !params.containsKey("minute")) {
                    result.error("-1", "\u53c2\u6570\u9519\u8bef", null);
                    AppMethodBeat.o(690);
                    return;
                }
                String title = (String) params.get("title");
                String desc = (String) params.get("desc");
                String url = (String) params.get("url");
                if (TextUtils.isEmpty(title) || TextUtils.isEmpty(desc) || TextUtils.isEmpty(url)) {
                    result.error("-1", "\u53c2\u6570\u9519\u8bef", null);
                    AppMethodBeat.o(690);
                    return;
                }
                // type defaults to 1 when absent, and only 0, 1 and 2 pass the range check below.
                int type;
                if (params.containsKey("type")) {
                    type = (int) params.get("type");
                } else {
                    type = 1;
                }
                int hour = (int) params.get("hour");
                int minute = (int) params.get("minute");
                if (hour < 0 || hour > 23 || minute < 0 || minute > 59 || type < 0
                        || type > 2) {
                    result.error("-1", "\u53c2\u6570\u9519\u8bef", null);
                    AppMethodBeat.o(690);
                    return;
                }
                List<Integer> dayOfWeeks = null;
                String action = null;
                // Chooses the action by type. Type 1 uses the caller's action, or the once-alarm
                // default when it is empty. Type 2 appends "_" and the caller's code to the repeat
                // base, so code "a1" gives the base followed by "_a1". Type 0 leaves both action
                // and dayOfWeeks null when they reach scheduleAlarm.
                if (type == 1) {
                    action = (String) params.get("action");
                    if (TextUtils.isEmpty(action)) {
                        action = "com.ximalaya.android.sleep.ONCE_ALARM";
                    }
                } else if (type == 2) {
                    String uniqueCode = (String) params.get("action");
                    if (!TextUtils.isEmpty(uniqueCode)) {
                        action = String.format("%s_%s", "com.ximalaya.android.sleep.ALARM", uniqueCode);
                    } else {
                        action = "com.ximalaya.android.sleep.ALARM";
                    }
                    // Copies the day list into a new ArrayList, so the list saved and scheduled is
                    // separate from the channel's decoded list.
                    dayOfWeeks = new ArrayList((List<Integer>) params.get("day"));
                    //重复闹钟
                    AlarmScheduler.saveRepeatAlarm(activity, title, action, desc, url, dayOfWeeks, hour, minute);
                }
                // Type 2 alarms are saved by saveRepeatAlarm first. Every type then goes through
                // scheduleAlarm with the same fields.
                AlarmScheduler.scheduleAlarm(activity, title, desc, url, action, type, hour, minute, dayOfWeeks);
                result.success(null);
                AppMethodBeat.o(690);
                break;
            }
            case "addMultiRepeatAlarm": {
                Map<String, Object> params = (Map) call.arguments;
                if (!params.containsKey("hour") || !params.containsKey("minute")) {
                    result.error("-1", "\u53c2\u6570\u9519\u8bef", null);
                    AppMethodBeat.o(690);
                    return;
                }
                // title, desc and url are parallel lists that hold one entry per day.
                ArrayList<String> titleList = (ArrayList<String>) params.get("title");
                ArrayList<String> descList = (ArrayList<String>) params.get("desc");
                ArrayList<String> urlList = (ArrayList<String>) params.get("url");
                if (titleList == null || titleList.size() == 0 || descList == null || descList.size() == 0 || urlList == null || urlList.size() == 0) {
                    result.error("-1", "\u53c2\u6570\u9519\u8bef", null);
                    AppMethodBeat.o(690);
                    return;
                }
                int hour = (int) params.get("hour");
                int minute = (int) params.get("minute");
                if (hour < 0 || hour > 23 || minute < 0 || minute > 59) {
                    result.error("-1", "\u53c2\u6570\u9519\u8bef", null);
                    AppMethodBeat.o(690);
                    return;
                }
                String uniqueCode = (String) params.get("action");
                String action;
                if (!TextUtils.isEmpty(uniqueCode)) {
                    action = String.format("%s_%s", "com.ximalaya.android.sleep.ALARM", uniqueCode);
                } else {
                    action = "com.ximalaya.android.sleep.ALARM";
                }
                List<Integer> dayOfWeeks = new ArrayList((List<Integer>) params.get("day"));
                // The lengths must match. For example, day [1,3] needs exactly two titles, two
                // urls and two descs. Any mismatch errors out before anything is saved.
                if (dayOfWeeks.size() != titleList.size()
                        || dayOfWeeks.size() != urlList.size()
                        || dayOfWeeks.size() != descList.size()) {
                    result.error("-1", "\u53c2\u6570\u9519\u8bef", null);
                    AppMethodBeat.o(690);
                    return;
                }

                // Only saveWeeklyAlarm is called here; this case makes no scheduleAlarm call of
                // its own.
                AlarmScheduler.saveWeeklyAlarm(activity, titleList, action, descList, urlList, dayOfWeeks, hour, minute);
                result.success(null);
                AppMethodBeat.o(690);
                break;
            }
            case "cancelAlarm": {
                Map<String, Object> params = (Map) call.arguments;
                // type defaults to 1 and is checked against the range 0 to 2, as in addAlarm.
                int type;
                if (params.containsKey("type")) {
                    type = (int) params.get("type");
                } else {
                    type = 1;
                }
                if (type < 0 || type > 2) {
                    result.error("-1", "\u53c2\u6570\u9519\u8bef", null);
                    AppMethodBeat.o(690);
                    return;
                }
                // Builds the action the same way addAlarm does, so the same inputs reach the
                // action addAlarm used. Type 2 builds base_code. For type 0 or 1, an "action" key
                // gives that action, or the once default when it is empty. With no key, action
                // stays null when passed to cancelAlarm.
                String action = null;
                if (type == 2) {
                    String uniqueCode = (String) params.get("action");
                    if (!TextUtils.isEmpty(uniqueCode)) {
                        action = String.format("%s_%s", "com.ximalaya.android.sleep.ALARM", uniqueCode);
                    } else {
                        action = "com.ximalaya.android.sleep.ALARM";
                    }
                } else if (params.containsKey("action")) {
                    action = (String) params.get("action");
                    if (TextUtils.isEmpty(action)) {
                        action = "com.ximalaya.android.sleep.ONCE_ALARM";
                    }
                }
                AlarmScheduler.cancelAlarm(activity, action);
                result.success(null);
                AppMethodBeat.o(690);
                break;
            }
            case "getAlarm": {
                Map<String, Object> params = (Map) call.arguments;
                // Null arguments are accepted. The lookup always uses a repeat-style action: the
                // base when there is no code or the code is empty, otherwise base_code. Whatever
                // getAlarmConfig returns becomes the reply unchanged.
                String action = null;
                if (params != null && params.containsKey("action")) {
                    String uniqueCode = (String) params.get("action");
                    if (!TextUtils.isEmpty(uniqueCode)) {
                        action = String.format("%s_%s", "com.ximalaya.android.sleep.ALARM", uniqueCode);
                    } else {
                        action = "com.ximalaya.android.sleep.ALARM";
                    }
                } else {
                    action = "com.ximalaya.android.sleep.ALARM";
                }
                Object alarmData = AlarmScheduler.getAlarmConfig(activity, action);
                result.success(alarmData);
                AppMethodBeat.o(690);
                break;
            }
            case "removeRepeatAlarm": {
                Map<String, Object> params = (Map) call.arguments;
                // Uses the same base or base_code rule as getAlarm, and also allows null
                // arguments.
                String uniqueCode = null;
                if (params != null && params.containsKey("action")) {
                    uniqueCode = (String) params.get("action");
                }
                String action = null;
                if (!TextUtils.isEmpty(uniqueCode)) {
                    action = String.format("%s_%s", "com.ximalaya.android.sleep.ALARM", uniqueCode);
                } else {
                    action = "com.ximalaya.android.sleep.ALARM";
                }
                // Cancels the scheduled alarm first, then erases its saved record from the
                // "sleep_alarm" preferences.
                AlarmScheduler.cancelAlarm(activity, action);
                SharedPreferences sharedPreferences = activity.getSharedPreferences("sleep_alarm", activity.MODE_PRIVATE);
                // The set returned by getStringSet must not be modified, so it is copied into a
                // new HashSet, edited and written back as a new instance. A null or empty stored
                // set gives an empty copy.
                Set<String> scheduledActions = new HashSet<>();
                Set<String> actionSet = sharedPreferences.getStringSet("actions", null);
                if (actionSet != null && !actionSet.isEmpty()) {
                    scheduledActions.addAll(actionSet);
                }
                scheduledActions.remove(action);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // Removes the seven per-action entries, whose keys buildAlarmKey derives from a
                // field name and the action.
                editor.remove(AlarmScheduler.buildAlarmKey("minute", action));
                editor.remove(AlarmScheduler.buildAlarmKey("hour", action));
                editor.remove(AlarmScheduler.buildAlarmKey("day", action));
                editor.remove(AlarmScheduler.buildAlarmKey("title", action));
                editor.remove(AlarmScheduler.buildAlarmKey("desc", action));
                editor.remove(AlarmScheduler.buildAlarmKey("url", action));
                editor.remove(AlarmScheduler.buildAlarmKey("repeat_enable", action));

                editor.putStringSet("actions", scheduledActions);
                // apply writes to disk asynchronously, so the reply goes out without waiting for
                // the write.
                editor.apply();
                result.success(null);
                AppMethodBeat.o(690);
                break;
            }
            case "checkUpdate": {
                //自动触发升级,
                Map<String, Object> params = (Map) call.arguments;
                // auto defaults to true and is sent as the "filter" string "true" or "false".
                boolean auto = true;
                if (params != null && params.containsKey("auto")) {
                    auto = (boolean) params.get("auto");
                }
                SimpleDataCallback<String> callback = new SimpleDataCallback<>(result);
                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("filter", String.valueOf(auto));
                requestParams.put("osType", "2");
                requestParams.put("bundleId", activity.getPackageName());
                requestParams.put("version", DeviceUtil.getVersion(activity));
                requestParams.put("deviceId", DeviceUtil.getDeviceId(activity));
                requestParams.put("channelId", DeviceUtil.getChannelInApk(activity));
                // The signature is computed after all other params are in the map and before it is
                // added itself, so it covers exactly the six other entries.
                requestParams.put("signature", SignUtil.sign(requestParams));
                // The return value of getInstance is dropped; the base URL is read through the
                // static getBaseUrl.
                UrlConfig.getInstance();
                // The current time in milliseconds is appended as the last path segment, so each
                // request URL differs. The parser hands the response body back unchanged. The
                // SimpleDataCallback that holds result replies when the request finishes, after
                // handle has already returned.
                CommonRequestM.basePostRequestParmasToJson(UrlConfig.getBaseUrl()
                        + "butler-portal/versionCheck/" + System.currentTimeMillis(), requestParams, callback,
                        new CommonRequestM.ResponseParser<String>() {
                            @Override
                            public String success(String content) {
                                return content;
                            }
                        });
                AppMethodBeat.o(690);
                break;
            }
            case "downloadAndInstall": {
                Map<String, Object> params = (Map) call.arguments;
                // download, md5 and size must all be present, or an error is sent before any
                // service starts.
                if (!(params.containsKey("download") && params.containsKey("md5") && params.containsKey("size"))) {
                    result.error("-1", "\u53c2\u6570\u9519\u8bef", null);
                    AppMethodBeat.o(690);
                    return;
                }
                // The casts sit inside the try. A value of the wrong type, such as size decoded as
                // a Long because it exceeds 32 bits, is caught and reported as a parse error.
                try {
                    String md5 = (String) params.get("md5");
                    String downloadUrl = (String) params.get("download");
                    int size = (int) params.get("size");
                    // The apk name is the resource prefix plus the current millis, so repeated
                    // downloads get distinct names.
                    String apkName = activity.getResources().getString(R.string.app_name_prefix) + System.currentTimeMillis();
                    Intent intent = new Intent(activity, UpdateService.class);
                    intent.putExtra("apkName", apkName);
                    intent.putExtra("downloadUrl", downloadUrl);
                    intent.putExtra("size", size);
                    intent.putExtra("md5", md5);
                    // The download URL, md5 and size go to UpdateService as intent extras. A
                    // success reply only means the service was started, not that the install
                    // finished.
                    activity.startService(intent);
                } catch (Throwable e) {
                    e.printStackTrace();
                    result.error("-1", "\u53c2\u6570\u89e3\u6790\u9519\u8bef", null);
                    AppMethodBeat.o(690);
                    return;
                }

                result.success(null);
                AppMethodBeat.o(690);
                break;
            }
            case "openAppSettings": {
                if (activity != null && !activity.isFinishing()) {
                    // Opens this app's system details page through a package: URI and replies
                    // without waiting for the user.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
                    activity.startActivity(intent);
                }
                result.success(null);
                AppMethodBeat.o(690);
                break;
            }
            case "openMarket": {
                if (activity != null && !activity.isFinishing()) {
                    try {
                        Uri marketUri = Uri.parse("market://details?id=" + activity.getPackageName());
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
                        marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // resolveActivity is checked before starting, so a device with no market
                        // handler only logs. The catch covers startActivity failing after the
                        // check. The reply is success either way.
                        if (marketIntent.resolveActivity(activity.getPackageManager()) != null) { //可以接收
                            activity.startActivity(marketIntent);
                        } else {
                            LogUtil.log("\u6682\u672a\u5b89\u88c5\u5e94\u7528\u5e02\u573a");
                        }
                    } catch (android.content.ActivityNotFoundException anfe) {
                        anfe.printStackTrace();
                    }
                }
                result.success(null);
                AppMethodBeat.o(690);
                break;
            }
            case "isRegisterRemoteNotification": {
                // status starts as true, so a query that throws reports notifications as enabled.
                boolean status = true;
                try {
                    status = NotificationUtil.areNotificationsEnabled(activity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                result.success(status);
                AppMethodBeat.o(690);
                break;
            }
            case "getConfigure": {
                Map<String, Object> params = (Map) call.arguments;
                // group and key must both be non-empty. The result of getSetting goes back as-is,
                // of whatever type the channel can encode.
                String group = (String) params.get("group");
                String key = (String) params.get("key");
                if (TextUtils.isEmpty(group) || TextUtils.isEmpty(key)) {
                    result.error("-1", "\u53c2\u6570\u9519\u8bef", null);
                    AppMethodBeat.o(690);
                    return;
                }
                Object map = ConfigHelper.getSetting(group, key);
                result.success(map);
                AppMethodBeat.o(690);
                break;
            }
            case "postException": {
                Map<String, Object> params = (Map) call.arguments;
                try {
                    String crashName = (String) params.get("crash_message");
                    String crashMsg = (String) params.get("crash_detail");
                    // An early return inside the try still runs the finally block. An empty detail
                    // therefore replies success and closes the AppMethodBeat bracket without
                    // reporting anything. Exceptions also end in a success reply.
                    if (TextUtils.isEmpty(crashMsg)) {
                        return;
                    }
                    DartStackReporter.reportDartStack(crashName, crashMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    result.success(null);
                    AppMethodBeat.o(690);
                }
                break;
            }
            case "openUrl": {
                // The argument is a bare URL string. ACTION_VIEW lets the system choose a handler.
                // Failures such as having no handler are returned as an error carrying the
                // exception message.
                String url = (String) call.arguments;
                if (activity != null) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        activity.startActivity(intent);
                        result.success(null);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        result.error("-1", e.getMessage(), null);
                        AppMethodBeat.o(690);
                        return;
                    }
                } else {
                    result.error("-1", "\u53c2\u6570\u9519\u8bef", null);
                    AppMethodBeat.o(690);
                    return;
                }

                // Reached only on the success path, after result.success has already run.
                AppMethodBeat.o(690);
                break;
            }
            case "saveImageToMedia":
                // saveImage completes result itself, which may happen after this case returns.
                saveImage(activity, (Map<String, Object>) call.arguments, result);
                AppMethodBeat.o(690);
                break;
            case "gotoPermissionOverlay": {
                // The overlay permission screen exists from API 23 (M). Older devices get a
                // success reply with nothing opened. A failed start is logged and still replies
                // success.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    try {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
                result.success(null);
                AppMethodBeat.o(690);
                break;
            }
            default:
                // Any name without a case gets an error reply here.
                result.error("-1", "\u63a5\u53e3\u4e0d\u5b58\u5728", null);
                AppMethodBeat.o(690);
        }
    }

    @Override
    public void attach(PluginRegistry.Registrar registrar) {

    }

    /**
     * Accepts either an absolute local path beginning with "/" or a URL beginning with "http". The
     * image is written into an images folder under external storage, and insertImageToGallery then
     * publishes it and sends the reply. Any other form of url is rejected.
     */
    private void saveImage(Activity activity, Map<String, Object> params, MethodChannel.Result result) {
        AppMethodBeat.i(691);
        if (activity == null) {
            result.error("-1", "\u53c2\u6570\u9519\u8bef", null);
            AppMethodBeat.o(691);
            return;
        }
        String url = (String) params.get("url");
        if (TextUtils.isEmpty(url)) {
            result.error("-1", "\u53c2\u6570\u9519\u8bef", null);
            AppMethodBeat.o(691);
            return;
        }
        try {
            final Uri uri = Uri.parse(url);
            String name = null;
            if (url.startsWith("/")) {
                name = url;
            } else {
                name = uri.getPath();
            }
            int index = name.lastIndexOf("/");
            if (index >= 0) {
                name = name.substring(index);
            }
            File destDir = new File(Environment.getExternalStorageDirectory(), "com.ximalaya.android.sleep/images/");
            // The result of mkdirs is ignored. If the folder cannot be made, opening the output
            // stream below fails and is reported as an error.
            destDir.mkdirs();
            final File destFile = new File(destDir, name);
            // Any existing entry at the target is removed first through deleteDirectory, so the
            // new copy replaces it.
            if (destFile.exists()) {
                CacheFileUtils.deleteDirectory(destFile);
            }
            if (url.startsWith("/")) {
                File source = new File(url);
                if (source.exists() && !source.isDirectory()) {
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = new FileInputStream(source);
                        out = new FileOutputStream(destFile);
                        // Copies in 1 MB chunks until read returns -1 at end of file.
                        final byte[] buffer = new byte[1024 * 1024];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                        // The gallery insert runs before the finally block closes the streams.
                        // FileOutputStream writes straight to the file without buffering, so the
                        // copied bytes are already on disk.
                        insertImageToGallery(activity, destFile, result);
                    } catch (Exception e) {
                        e.printStackTrace();
                        result.error("-1", "\u53c2\u6570\u9519\u8bef", null);
                    } finally {
                        IoUtil.closeQuietly(in);
                        IoUtil.closeQuietly(out);
                    }
                } else {
                    // A source that is missing or is a directory gets an error reply.
                    result.error("-1", "\u53c2\u6570\u9519\u8bef", null);
                }
            } else if (url.startsWith("http")) {
                // The http branch is asynchronous. AppMethodBeat.o(691) at the end of the method
                // runs before this callback does, and the callback sends the reply.
                CommonRequestM.getImageBytesByUrl(url, new IDataCallBack<byte[]>() {
                    @Override
                    public void onSuccess(byte[] imageBytes) {
                        AppMethodBeat.i(1114);
                        // A null byte array counts as a failed image decode and gets its own error
                        // message.
                        if (imageBytes == null) {
                            result.error("-1", "\u56fe\u7247\u89e3\u6790\u5931\u8d25", null);
                            AppMethodBeat.o(1114);
                            return;
                        }
                        OutputStream out = null;
                        try {
                            out = new FileOutputStream(destFile);
                            out.write(imageBytes);
                            insertImageToGallery(activity, destFile, result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result.error("-1", "\u53c2\u6570\u9519\u8bef", null);
                        } finally {
                            IoUtil.closeQuietly(out);
                            AppMethodBeat.o(1114);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        AppMethodBeat.i(1113);
                        // The error code is the request's own code turned into a string, unlike
                        // the "-1" used everywhere else.
                        result.error(String.valueOf(code), "\u56fe\u7247\u83b7\u53d6\u5931\u8d25", null);
                        AppMethodBeat.o(1113);
                    }
                });
            } else {
                result.error("-1", "\u53c2\u6570\u9519\u8bef", null);
            }
        } catch (Exception e) {
            // Catches parsing, file and setup failures raised before or during either branch and
            // replies with an error.
            e.printStackTrace();
            result.error("-1", "\u53c2\u6570\u9519\u8bef", null);
        }
        AppMethodBeat.o(691);
    }

    /**
     * Replies exactly once on every path. insertImage adds a copy of the file to MediaStore with
     * the file name as its title. A FileNotFoundException there errors out before the scanner
     * broadcast. A null activity or file, or a missing file, also gets an error reply.
     */
    static void insertImageToGallery(Activity activity, File file, MethodChannel.Result result) {
        AppMethodBeat.i(692);
        if (activity != null && file != null && file.exists()) {
            try {
                MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                        file.getAbsolutePath(), file.getName(), null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                result.error("-1", "\u53c2\u6570\u9519\u8bef", null);
                AppMethodBeat.o(692);
                return;
            }
            // 通知图库更新
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            result.success(null);
            AppMethodBeat.o(692);
        } else {
            result.error("-1", "\u53c2\u6570\u9519\u8bef", null);
            AppMethodBeat.o(692);
        }
    }

    /**
     * Null arguments get an error reply. Otherwise the signature that CommonRequestM.genSignature
     * builds from the string map is sent back as the reply.
     */
    private static void genSignature(Context context, Map<String, Object> params, MethodChannel.Result result) {
        AppMethodBeat.i(693);
        if (params == null) {
            result.error("-1", "\u53c2\u6570\u9519\u8bef", null);
            AppMethodBeat.o(693);
            return;
        }
        Map<String, String> map = new HashMap<>();
        //将flutter的dynamic数据处理成String
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Each value is turned into a string with toString, so a Dart 5 becomes "5" and true
            // becomes "true".
            map.put(entry.getKey(), entry.getValue().toString());
        }
        String result1 = CommonRequestM.genSignature(context, map);
        result.success(result1);
        AppMethodBeat.o(693);
    }

}
