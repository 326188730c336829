/*
 * Every timestamp is kept in RiskDataMmkv as a decimal millisecond string under a fixed key.
 * isWithin checks it against a period taken from RiskDataCollector. The static path pairs
 * hasUploadedToday with setHasUploaded, and isSameAsLast with saveStaticParameter. The apps path
 * pairs hasFetchedApps with setHasFetchAppsTime and saveAppsParameter. The dynamic path checks and
 * stamps in one call. The parameter maps keep insertion order, and getAllEvents wraps them with
 * Gson.
 */
package com.ximalaya.ting.android.xmriskdatacollector.util;

import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmriskdatacollector.RiskDataCollector;
import com.ximalaya.ting.android.xmriskdatacollector.RiskDataConfig;
import com.ximalaya.ting.android.xmriskdatacollector.device.DeviceUtils;
import com.ximalaya.ting.android.xmriskdatacollector.hook.HookUtils;
import com.ximalaya.ting.android.xmriskdatacollector.network.NetworkUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Gathers the static (device and app) and dynamic (state of the moment) data the collector
 * uploads, builds the upload payload, and keeps in RiskDataMmkv when each kind was last sent, so
 * that uploads keep to the periods the collector loaded from its config.
 */
public class RiskDataUtils {

    /**
     * Keys in RiskDataMmkv. Renaming one orphans its stored value, so the next check finds no
     * record and treats the period as over.
     */
    private static final String KEY_STATIC_UPLOAD_TIME = "risk_static_upload_time";
    private static final String KEY_STATIC_PARAMETER = "risk_static_parameter";
    private static final String KEY_DYMIC_UPLOAD_TIME = "risk_dymic_upload_time";
    private static final String KEY_APPS_FETCH_TIME = "risk_apps_fetch_time";
    private static final String KEY_APPS_PARAMETER = "risk_apps_parameter";

    /** True while the last static upload is younger than the static period. */
    public static boolean hasUploadedToday() {
        // isWithin compares this period directly with elapsed milliseconds.
        return isWithin(KEY_STATIC_UPLOAD_TIME, RiskDataCollector.getInstance().getStaticUploadPeriodDay());
    }

    public static void setHasUploaded() {
        RiskDataMmkv.getInstance().setString(KEY_STATIC_UPLOAD_TIME, String.valueOf(System.currentTimeMillis()));
    }

    /** True when the static data equals the snapshot saved after the last successful upload. */
    public static boolean isSameAsLast(String staticData) {
        // Exact string match; null is never the same as the last snapshot.
        return staticData != null && staticData.equals(RiskDataMmkv.getInstance().getString(KEY_STATIC_PARAMETER));
    }

    public static void saveStaticParameter(String staticData) {
        RiskDataMmkv.getInstance().setString(KEY_STATIC_PARAMETER, staticData);
    }

    /**
     * True while the last dynamic attempt is younger than the dynamic period. Otherwise this
     * attempt is recorded as the last one and false is returned.
     */
    public static boolean hasUploadDymicPerHour() {
        // Checking and stamping are one step here. The stamp is written before the caller uploads
        // anything, so a second call within the period returns true whatever became of the first
        // upload.
        if (isWithin(KEY_DYMIC_UPLOAD_TIME, RiskDataCollector.getInstance().getRiskUploadPeriod())) {
            return true;
        }
        RiskDataMmkv.getInstance().setString(KEY_DYMIC_UPLOAD_TIME, String.valueOf(System.currentTimeMillis()));
        return false;
    }

    /** True while the installed-apps list fetched last is younger than the apps period. */
    public static boolean hasFetchedApps() {
        return isWithin(KEY_APPS_FETCH_TIME, RiskDataCollector.getInstance().getAppsUploadPeriodDay());
    }

    public static void setHasFetchAppsTime() {
        RiskDataMmkv.getInstance().setString(KEY_APPS_FETCH_TIME, String.valueOf(System.currentTimeMillis()));
    }

    public static String getAppsParameter() {
        return RiskDataMmkv.getInstance().getString(KEY_APPS_PARAMETER);
    }

    public static void saveAppsParameter(String appsInfo) {
        RiskDataMmkv.getInstance().setString(KEY_APPS_PARAMETER, appsInfo);
    }

    /**
     * Dropping the fetch time as well makes hasFetchedApps false next time, which forces a fresh
     * fetch.
     */
    public static void removeAppsParameter() {
        RiskDataMmkv.getInstance().remove(KEY_APPS_PARAMETER);
        RiskDataMmkv.getInstance().remove(KEY_APPS_FETCH_TIME);
    }

    /**
     * Example: stored "1000", now 3601000, period 3600000 gives elapsed 3600000, not below the
     * period, so false. A negative elapsed (clock moved back), an empty value or an unparsable
     * value also give false, which counts as expired.
     */
    private static boolean isWithin(String timeKey, long period) {
        String last = RiskDataMmkv.getInstance().getString(timeKey);
        if (TextUtils.isEmpty(last)) {
            return false;
        }
        try {
            long elapsed = System.currentTimeMillis() - Long.parseLong(last);
            return elapsed >= 0 && elapsed < period;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Device and app facts that rarely change. "Cookie" and "totalspace" are sent but are not part
     * of the comparison snapshot (the collector removes them before comparing).
     */
    public static Map<String, String> getStaticParameters(RiskDataConfig config) {
        // LinkedHashMap keeps the keys in this order in the JSON.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("manufacturer", DeviceUtils.getManufacturer());
        params.put("brand", DeviceUtils.getBrand());
        params.put("model", DeviceUtils.getModel());
        params.put("osversion", DeviceUtils.getSdkVersionName());
        params.put("sdkint", String.valueOf(DeviceUtils.getSdkVersionCode()));
        params.put("androidid", DeviceUtils.getAndroidId());
        params.put("screen", DeviceUtils.getScreenInfo());
        params.put("root", String.valueOf(DeviceUtils.isDeviceRooted()));
        params.put("simulator", String.valueOf(DeviceUtils.isSimulator()));
        params.put("hook", String.valueOf(HookUtils.isHooked()));
        params.put("language", SystemUtils.getLanguage());
        params.put("country", SystemUtils.getCountry());
        params.put("packagename", SystemUtils.getApplication().getPackageName());
        params.put("appversion", SystemUtils.getAppVersionName());
        params.put("cpucores", String.valueOf(CpuUtils.getNumberOfCpuCores()));
        // Total bytes of the partition holding the data directory.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        params.put("totalspace", String.valueOf(stat.getTotalBytes()));
        // Cookie, channel and imei appear only when the config supplies the proxy or callback;
        // otherwise those keys are absent.
        if (config != null && config.okHttpClientProxy != null) {
            params.put("Cookie", config.okHttpClientProxy.getCookie(RequestUtils.getUrl()));
        }
        if (config != null && config.riskDataCallback != null) {
            params.put("channel", config.riskDataCallback.getChannel());
            params.put("imei", config.riskDataCallback.getImei());
        }
        // Computed last, and handed the map built so far together with the config. String.valueOf
        // turns a null result into "null".
        params.put("attackapp", String.valueOf(SystemUtils.getInstalledApps(params, config)));
        return params;
    }

    /** The state of the moment: battery, screen, addresses, location and click records. */
    public static Map<String, String> getDynamicParameters(RiskDataConfig config) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("battery", String.valueOf(BatteryUtils.getInstance().getBatteryLevel()));
        params.put("charging", String.valueOf(DeviceUtils.isCharging()));
        params.put("brightness", String.valueOf(BrightnessUtils.getInstance().getScreenBrightness()));
        params.put("orientation", DeviceUtils.getOritation());
        // The external address comes through RequestUtils with the config. wifiip is "" when there
        // is no Wi-Fi address.
        params.put("ip", RequestUtils.requestIp(config));
        params.put("wifiip", NetworkUtils.getWifiIpAddress());
        if (config != null && config.riskDataCallback != null) {
            params.put("location", config.riskDataCallback.getLocation());
            Map<String, String> clicks = config.riskDataCallback.getClickDatas();
            if (clicks != null) {
                // Click keys are added last, so any that share a name with an earlier key
                // overwrite it.
                params.putAll(clicks);
            }
        }
        return params;
    }

    /**
     * The upload payload as JSON: who sends it (device id, user id, channel), when, whether it is
     * dynamic, and the events (one map, or a list of maps).
     */
    public static String getAllEvents(RiskDataConfig config, Object data, boolean isDynamic) {
        List<Object> events = new ArrayList<>();
        // A List contributes its elements as separate events, any other non-null object becomes
        // one event, and null leaves the events list empty.
        if (data instanceof List) {
            events.addAll((List<?>) data);
        } else if (data != null) {
            events.add(data);
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("type", isDynamic ? "dynamic" : "static");
        // Stored as a Long, so Gson writes it as a JSON number.
        payload.put("timestamp", System.currentTimeMillis());
        // Without a callback, the payload carries no deviceId, uid or channel.
        if (config != null && config.riskDataCallback != null) {
            payload.put("deviceId", config.riskDataCallback.getXmDeviceId());
            payload.put("uid", config.riskDataCallback.getUserId());
            payload.put("channel", config.riskDataCallback.getChannel());
        }
        payload.put("events", events);
        return new Gson().toJson(payload);
    }
}
