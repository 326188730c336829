/*
 * Builds the tracer's settings from the host app's TraceOptions and the stored preferences, and
 * derives every server URL, cached file name and version key from the chosen service type. The
 * constructor reads the service type first because the config file name and the version preference
 * key both depend on it. Static helpers wrap one private SharedPreferences file that holds the
 * service type, the version stored for each type and other switches. setServiceType writes that
 * file and re-targets the running instance held by XmTraceApi. appKey and cacheDir are static, so
 * each new TraceConfig overwrites them for every reader.
 */
package com.ximalaya.ting.android.xmtrace;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmtrace.model.ConfigInfo;

import java.io.File;

/**
 * The tracer's settings: identity of the app and device, batch sizes, the trace servers of the
 * chosen service type, the config version in use, and the preferences the tracer keeps.
 */
public final class TraceConfig {

    /**
     * A service type picks the host, the cached config file and the version preference key; any
     * other value falls back to the release choices.
     */
    public static final int SERVICE_TYPE_UAT = 1;
    public static final int SERVICE_TYPE_RELEASE = 2;
    public static final int SERVICE_TYPE_TEST = 3;

    /**
     * Base URL of the trace servers (collector, config version check, config files) per service
     * type. These are settings: the host app or a test points them elsewhere before init.
     */
    public static String releaseHost = "http://mermaid.trace-config.example";
    public static String testHost = "http://mermaid.test.trace-config.example";
    public static String uatHost = "http://mermaid.uat.trace-config.example";

    /**
     * Every preference helper of this class reads and writes this one file.
     */
    private static final String PREFS_NAME = "xm_trace_config";

    /** Key the config files are decrypted with; the app key of the options. */
    public static String appKey;
    /** Directory of the cached config files. */
    public static String cacheDir;

    public TraceEnvironment callback;
    /** The app's version name; sent as "version" and in the version check. */
    public String deviceId;
    /** The device id. */
    public String appName;
    /** The channel. */
    public String deviceName;
    /** The app id the collector files the events under. */
    public String trackKey;
    public String userAgent;
    /** Rows that trigger a batch upload ("pushSize"). */
    public int timeout = 30;
    /** Most rows read for one upload. */
    public int batchSize = 200;
    /**
     * Read from the "service_type" preference and set to release when that was never stored;
     * setServiceType changes it while the app runs.
     */
    public int serviceType;
    public boolean enable;
    /**
     * Starts true, and shouldTrace needs both this and enable to be true.
     */
    public boolean remoteEnabled = true;
    /** Set when no config file was cached when the tracer was set up. */
    public boolean configMissing;
    public ConfigInfo.VersionInfo currentVersion;
    public ConfigInfo.VersionInfo remoteVersion;
    public Object pageTimeListener;

    public TraceConfig(TraceOptions options) {
        Context context = options.context;
        callback = options.environment;
        // appName holds the device id and deviceName the channel, and getDeviceId reads appName.
        appName = options.deviceId;
        deviceName = options.channel;
        trackKey = options.appKey;
        appKey = options.appKey;
        userAgent = options.userAgent;
        enable = options.enable;
        // deviceId holds the app's version name, or null when the package lookup fails.
        deviceId = versionName(context);
        cacheDir = context.getFilesDir().getAbsolutePath();
        // The service type must be set before the next two lines, because loadVersion and
        // getConfigFileName both switch on it.
        serviceType = getPrefs(context).getInt("service_type", SERVICE_TYPE_RELEASE);
        currentVersion = loadVersion(context);
        // Checks only the file of the current service type; with the release type it looks for
        // trace.cfg in the app's files directory.
        configMissing = !new File(cacheDir, getConfigFileName()).exists();
    }

    /**
     * Returns null instead of throwing when the package manager lookup fails.
     */
    private static String versionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the version stored under this service type's key, or an empty VersionInfo with a
     * null versionValue when nothing is stored or the JSON fails to parse, so it never returns
     * null.
     */
    private ConfigInfo.VersionInfo loadVersion(Context context) {
        ConfigInfo.VersionInfo version = null;
        String json = getPrefs(context).getString(getVersionPrefKey(), null);
        if (!TextUtils.isEmpty(json)) {
            try {
                version = new Gson().fromJson(json, ConfigInfo.VersionInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return version == null ? new ConfigInfo.VersionInfo() : version;
    }

    /**
     * Returns appName, which the constructor fills from the options' device id.
     */
    public String getDeviceId() {
        return appName;
    }

    /** Tracing is on when the options enable it and the collector has not switched it off. */
    public boolean shouldTrace() {
        return enable && remoteEnabled;
    }

    /** Normal mode stores and uploads events; the trace debug switch hands them to the callback instead. */
    public boolean isNormal() {
        // Reads the XmTraceApi singleton's sampled flag on every call, so it follows switches made
        // after construction.
        return !XmTraceApi.getInstance().sampled;
    }

    public ConfigInfo.VersionInfo getActiveVersion() {
        return currentVersion;
    }

    /**
     * Serves as the base of every URL below; for example, serviceType 3 gives testHost, while 2, 0
     * or any unknown value gives releaseHost. The host fields are read on each call, so a change
     * to them shows in the next URL built.
     */
    private String host() {
        switch (serviceType) {
            case SERVICE_TYPE_UAT:
                return uatHost;
            case SERVICE_TYPE_TEST:
                return testHost;
            default:
                return releaseHost;
        }
    }

    public String getCollectorUrl() {
        return host() + "/mermaid/collector/upload";
    }

    /** Version check: POSTed the requested versions, answers the current ones. */
    public String buildCdnUrl() {
        return host() + "/mermaid/config/version";
    }

    /** Config files are fetched from this URL followed by the version value. */
    public String getFdfsBaseUrl() {
        // The trailing slash lets the version value be appended directly.
        return host() + "/mermaid/config/file/";
    }

    /** The plain (unencrypted) config of the debug mode. */
    public String buildConfigUrl() {
        return host() + "/mermaid/config/debug";
    }

    public String getConfigFileName() {
        switch (serviceType) {
            case SERVICE_TYPE_UAT:
                return "trace_uat.cfg";
            case SERVICE_TYPE_TEST:
                return "trace_test.cfg";
            default:
                return "trace.cfg";
        }
    }

    /**
     * Each service type keeps its own stored version, so switching types never reads another
     * type's version.
     */
    public String getVersionPrefKey() {
        switch (serviceType) {
            case SERVICE_TYPE_UAT:
                return "configVersion_uat";
            case SERVICE_TYPE_TEST:
                return "configVersion_test";
            default:
                return "configVersion";
        }
    }

    /**
     * Only 1, 2 and 3 pass. setServiceType stores any value it is given, so callers check with
     * this first, or an unknown value then behaves as release.
     */
    public static boolean isValidServiceType(int serviceType) {
        return serviceType == SERVICE_TYPE_UAT || serviceType == SERVICE_TYPE_RELEASE || serviceType == SERVICE_TYPE_TEST;
    }

    /** Stores the service type and switches the running config to it. */
    public static void setServiceType(Context context, int serviceType) {
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a TraceConfig built straight after this sees the new type.
        getPrefs(context).edit().putInt("service_type", serviceType).apply();
        TraceConfig config = XmTraceApi.getInstance().config;
        if (config != null) {
            config.serviceType = serviceType;
            // The version is reloaded because the version preference key changed along with the
            // type.
            config.currentVersion = config.loadVersion(context);
        }
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A key that was never stored reads as false.
     */
    public static boolean getPrefBoolean(Context context, String key) {
        return getPrefs(context).getBoolean(key, false);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static void removePref(Context context, String key) {
        getPrefs(context).edit().remove(key).apply();
    }

    /**
     * Auto tracing counts as on until it is explicitly set to false.
     */
    public static boolean isAutoTraceEnabled(Context context) {
        return getPrefs(context).getBoolean("auto_trace_enabled", true);
    }

    public static void setAutoTraceEnabled(Context context, boolean enabled) {
        getPrefs(context).edit().putBoolean("auto_trace_enabled", enabled).apply();
    }

    /** What the host app gives the tracer. */
    public static final class TraceOptions {
        final Context context;
        final TraceEnvironment environment;
        String deviceId;
        String appKey;
        boolean enable;
        String channel;
        String userAgent;
        int readTimeout;
        int connectTimeout;

        /**
         * context and environment are fixed here; every other option is set through chained
         * setters, each returning this.
         */
        public TraceOptions(Context context, TraceEnvironment environment) {
            this.context = context;
            this.environment = environment;
        }

        public TraceOptions setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public TraceOptions setAppKey(String appKey) {
            this.appKey = appKey;
            return this;
        }

        public TraceOptions setEnable(boolean enable) {
            this.enable = enable;
            return this;
        }

        public TraceOptions setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public TraceOptions setUserAgent(String userAgent) {
            this.userAgent = userAgent;
            return this;
        }

        public TraceOptions setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public TraceOptions setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }
    }
}
