/*
 * Drives device activation with the server, keyed to the app's version code stored in shared
 * preferences. activateIfNeeded and retries enter through doActivate, which submits a
 * TokenFetchTask. Its TokenCallback starts an ActivateTask, which calls activate to build the
 * signed, encrypted request that ActivateCallback answers. Token failures and ActivateCallback
 * errors call scheduleRetry, and the static retryCount shared with RetryActivateTask caps those
 * retries. When the current version is already activated, the check calls updateImei instead,
 * sending device identifiers that were held back by an earlier invalid IMEI.
 */
package com.ximalaya.ting.android.openplatform.manager.activation;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.manager.b.ManagerConstants;
import com.ximalaya.ting.android.openplatform.model.device.ActivateParams;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.openplatform.util.AppLaunch;
import com.ximalaya.ting.android.openplatform.util.BackgroundHandler;
import com.ximalaya.ting.android.openplatform.util.DeviceInfo;
import com.ximalaya.ting.android.openplatform.util.DeviceUtil;
import com.ximalaya.ting.android.openplatform.util.SignUtils;
import com.ximalaya.ting.android.openplatform.util.ToolUtil;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 激活相关
 */
public final class DeviceActivator {

    /**
     * Shared by every retry path: scheduleRetry reads it and RetryActivateTask increments it, so
     * scheduling stops once five retries have run in this process.
     */
    static volatile int retryCount = 0;
    public String companyName;

    private DeviceActivator() {
    }

    /**
     * Holder idiom: the instance is created when getInstance first loads this class, and JVM class
     * initialization makes it a single instance.
     */
    private static final class InstanceHolder {
        private static final DeviceActivator instance = new DeviceActivator();
    }

    public static DeviceActivator getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 检查激活
     */
    public static void activateIfNeeded(Context context) {
        if (needsActivation(context)) {
            String channelId = null;
            try {
                // The new channel id becomes the command argument; if reading it throws, the
                // command stays null and activate leaves the command field out.
                channelId = DeviceUtil.getNewChannelId(context);
            } catch (Exception e) {
                e.printStackTrace();
            }

            doActivate(context, channelId);
        }
    }

    private static boolean needsActivation(Context context) {
        // The stored value is -1 until a successful activation, so activation runs on first launch
        // and again after each version change; e.g. stored 120 with current 121 returns true,
        // while 121 and 121 returns false.
        int activeVersion = SharedPreferencesUtil.getInstance(context).getInt("activated_version_code", -1);
        int versionCode = DeviceInfo.getVersionCode(context);
        if(activeVersion == versionCode) {
            // 当前版本已激活，只需补传 imei
            updateImei(context);
            return false;
        }
        return true;
    }

    static void doActivate(Context context, String cmd) {
        // Checked again because retries enter here directly, so a retry scheduled before a success
        // stops once ActivateCallback has stored the version code.
        if (!needsActivation(context)) {
            return;
        }

        // Copies the first-activation flag, which stays true until a success clears it, into
        // AppLaunch before the token request.
        AppLaunch.isFirstActive = SharedPreferencesUtil.getInstance(context).getBoolean("is_first_active", true);
        AppLaunch.sessionStarted = true;

        TokenFetchTask task = new TokenFetchTask(context, cmd);
        // Only the token fetch starts here; the activation request itself waits for TokenCallback
        // to receive a non-empty nonce.
        CommonRequestM.getInstance().submitRequestRunnable(task);
    }

    static void activate(Context context, String token, String cmd) {
        String imei = DeviceInfo.getImei(context);
        Logger.log("ACTIVE_IMEI", imei);
        if(!DeviceInfo.isValidImei(imei)) {
            // imei 无效时，标记为稍后补传
            SharedPreferencesUtil.getInstance(context).saveBoolean("active_imei_invalid", true);
        }
        String androidId = DeviceInfo.getAndroidId(context);
        String newChannelId = DeviceUtil.getNewChannelId(context);
        // Reported as isFirstInstalled; ActivateCallback sets it false after a successful
        // activation.
        boolean isFirstActive = SharedPreferencesUtil.getInstance(context).getBoolean("is_first_active", true);
        String model = Build.MODEL;
        String xm = "";
        try {
            xm = DeviceUtil.getXum(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String serialDeviceId = null;
        try {
            serialDeviceId = DeviceInfo.getSerial(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ActivateParams activateParams = new ActivateParams();
        // Holds the same values as activateParams in plain form; this map is passed only to
        // SignUtils.sign, and only its result goes into the request.
        Map<String, String> map = new HashMap<>();
        map.put("deviceId", imei);
        map.put("androidId", androidId);
        map.put("newChannelId", newChannelId);
        map.put("isFirstInstalled", String.valueOf(isFirstActive));
        map.put("model", model);
        map.put("nonce", token);
        map.put("serialDeviceId", serialDeviceId);

        activateParams.setAndroidId(androidId);
        activateParams.setDeviceId(imei);
        activateParams.setNonce(token);
        activateParams.setFirstInstalled(isFirstActive);
        activateParams.setNewChannelId(newChannelId);
        activateParams.setModel(model);
        activateParams.setSerialDeviceId(serialDeviceId);
        String activateParamsStr;
        try {
            activateParamsStr = new Gson().toJson(activateParams);
        }catch (Exception e) {
            // If serialization fails, the method returns without a request, callback or retry.
            return;
        }
        String activateEncryData = null;

        try {
            Logger.log("CommonRequestM", "第一次打开APP ok");
            // The encrypted JSON of activateParams becomes the request's param value; if
            // encryption throws, it stays null.
            activateEncryData = EncryptUtil.getInstance().encodeString(activateParamsStr);
        } catch(Throwable t) {
            Logger.log("CommonRequestM", "encryptByPublicKeyNative出错：" + t.toString());
        }
        Map<String, String> activeMapData = new HashMap<>();
        String sessionToken = com.ximalaya.ting.android.openplatform.util.ToolUtil.getCloudUuid();
        if(!TextUtils.isEmpty(sessionToken)) {
            activeMapData.put("uuid", sessionToken);
        }

        activeMapData.put("param", activateEncryData);
        activeMapData.put("manufacturer", com.ximalaya.ting.android.openplatform.util.ToolUtil.getManufacturer());
        if("Xiaomi".equalsIgnoreCase(com.ximalaya.ting.android.openplatform.util.ToolUtil.getManufacturer())) {
            // 如果是小米手机，需要上传miui版本
            activeMapData.put("miui", com.ximalaya.ting.android.openplatform.util.ToolUtil.getMiuiVersion());
        }
        if (!TextUtils.isEmpty(ManagerConstants.defaultValue)) {
            activeMapData.put("notificationCompanyName", ManagerConstants.defaultValue);
            Logger.logMessage("notificationCompanyName: " + ManagerConstants.defaultValue);
        }
        activeMapData.put("signature", SignUtils.sign(map));
        if (!TextUtils.isEmpty(xm)) {
            activeMapData.put("xum", xm);
        }
        if (!TextUtils.isEmpty(cmd)) {
            activeMapData.put("command", cmd);
        }
        if (TextUtils.isEmpty(DeviceUtil.getSystemChannel())) {
            AppLaunch.firstActiveCache = true;
        }
        String systemUserAgent = DeviceUtil.getSystemUserAgent();
        if (!TextUtils.isEmpty(systemUserAgent)) {
            activeMapData.put("systemUserAgent", systemUserAgent);
        }
        UrlConfig.init();
        CommonRequestM.activateAppV1(UrlConfig.getBaseUrl() + "device-mobile/v1/active/android", activeMapData, new ActivateCallback(context, cmd));
    }

    static void scheduleRetry(Context context, String cmd) {
        // Example: retryCount 4 schedules a fifth retry, whose run makes it 5, and the next
        // failure schedules nothing. Each retry waits 2000 ms on the background handler and
        // re-enters doActivate, which fetches a fresh token.
        if (retryCount < 5) {
            RetryActivateTask retryTask = new RetryActivateTask(context, cmd);
            BackgroundHandler.getBackgroundHandler().postDelayed(retryTask, 2000);
        }
    }

    static void logActivation(boolean isSuccess, int ret, String msg) {
        Map<String, String> data = new HashMap<>();
        data.put("requestResult", isSuccess ? "success" : "failed");
        data.put("ret", String.valueOf(ret));
        // String.valueOf turns a null msg into the text null, so the log map never holds a null
        // value.
        data.put("msg", String.valueOf(msg));
        XmLogger.log(XmLogger.Builder.buildLog("deviceMobile", "xlog_device_active").put(data));
    }

    /***
     * @param context
     * 更新imei 码到服务器
     */
    public static void updateImei(Context context) {
        // A null context returns early because every step below reads shared preferences or the
        // package name through it.
        if(context == null) {
            return;
        }

        boolean needModify = SharedPreferencesUtil.getInstance(context).getBoolean("active_imei_invalid", false);
        Logger.log("ACTIVE_IMEI", "needModify : " + needModify);
        if (!needModify) {
            // imei 有效时，不需要更新
            return;
        }
        // 改成不需要修改
        SharedPreferencesUtil.getInstance(context).saveBoolean("active_imei_invalid", false);

        Map<String, String> map = new HashMap<>();
        map.put("deviceId", DeviceUtil.getDeviceId(context));

        map.put("imei", DeviceInfo.getImei(context));
        map.put("bundleId", context.getPackageName());

        try {
            map.put("serialDeviceId", DeviceInfo.getSerial(context));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // getXum's value is sent under the key mac here, but under xum in activate.
            map.put("mac", DeviceUtil.getXum(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
        String jsonStr = "";
        try {
            jsonStr = new Gson().toJson(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(!TextUtils.isEmpty(jsonStr)) {
            // The map is reused: its plain fields are dropped and only the encrypted JSON goes out
            // as param.
            map.clear();
            // 用户上传的设备信息。
            Logger.log("ACTIVE_IMEI", jsonStr);
            map.put("param", EncryptUtil.getInstance().encodeString(jsonStr));
            CommonRequestM.modifyImei(map);
        }
    }
}
