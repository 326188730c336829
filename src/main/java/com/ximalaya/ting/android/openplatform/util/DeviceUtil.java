/*
 * Collects device and app facts used in requests and reports: hardware ids, app versions, screen
 * size, network type, carrier, channel and user agent. Many getters cache their first non-empty
 * result in a static field, so later calls skip the system lookup, and values such as screen size
 * or channel stay fixed for the process. An empty or null result is usually not cached, and the
 * next call looks it up again. Several public methods are aliases that only forward to another
 * getter. getSystemInfo builds one map from the cached screen fields, display density, status and
 * navigation bar sizes, the version and the locale.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.LocaleList;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.ximalaya.ting.android.encryptservice.DeviceTokenUtil;
import com.ximalaya.ting.android.opensdk.httputil.util.BASE64Encoder;
import com.ximalaya.ting.android.opensdk.player.manager.CrossProcessTransferValueManager;
import com.ximalaya.ting.android.xmutil.BaseDeviceUtil;
import com.ximalaya.ting.android.xmutil.PropertyUtil;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DeviceUtil extends BaseDeviceUtil {

    private static final String TAG = DeviceUtil.class.getSimpleName();

    public final static String[] placeholders = new String[]{"", "", "", "", "", ""};

    /**
     * Set by getChannel; it stays null or empty until some channel source yields a value.
     */
    private static String channel;

    /**
     * Holds the Base64 form built by getEncodedMacAddress, not the raw colon-separated MAC.
     */
    public static String macAddress;

    /**
     * Set by getAndroidId. The field is public, so a value written elsewhere is returned without
     * reading Settings.
     */
    public static String androidId;

    /**
     * Cached by getDeviceToken once it is non-empty.
     */
    private static String deviceToken;

    /**
     * 0: not checked yet; otherwise the cached result of isSpecialDevice() (2 = true, 1 = false)
     */
    private static int specialFlag = 0;

    /**
     * Holds the URL-encoded screen-size string built by getScreenSizeParam, reused once non-empty.
     */
    public static String locationParam;
    /**
     * Pixel sizes of the default display, filled on first use by readScreenWidth and
     * getSystemInfo. Zero means not read yet, and any positive value is trusted as is.
     */
    public static int screenWidth;
    public static int screenHeight;

    /**
     * URL-encoded Build.MANUFACTURER, cached by getManufacturer.
     */
    public static String manufacturer;

    /**
     * Cached by getUserAgent; null means not read yet or the property was absent.
     */
    private static String userAgent = null;

    /**
     * Returns the cached value once it is set. Otherwise it reads the colon-separated MAC, strips
     * the colons, turns the hex digits into bytes and Base64-encodes them. An empty or null MAC is
     * returned as is and not cached, so each later call reads it again.
     */
    public static String getEncodedMacAddress(Context context) {
        if (!TextUtils.isEmpty(macAddress)) {
            return macAddress;
        }

        String macAddr = getLocalMacAddress(context);

        if (TextUtils.isEmpty(macAddr)) {
            return macAddr;
        }

        macAddress = BASE64Encoder.encode(DataUtil
                .hexToBytes(macAddr.replace(":", "")));
        return macAddress;

    }

    /**
     * The device's "XUM" id (cookie and activation): the encoded MAC address, "" when none can be
     * read.
     */
    public static String getXum(Context context) {
        String mac = getEncodedMacAddress(context);
        return mac == null ? "" : mac;
    }

    public static String getFourPartVersion(Context context) {
        String versionName = DeviceInfo.getVersionName(context);
        if (!TextUtils.isEmpty(versionName)) {
            String[] split = versionName.split("\\.");
            if (split != null && split.length > 3) {
                StringBuilder builder = null;
                // The first pass appends split[0], and each later pass adds a dot and then the
                // next part.
                for (int i = 0; i < 4; i++) {
                    if (builder == null) {
                        builder = new StringBuilder();
                        builder.append(split[0]);
                    } else {
                        builder.append(".");
                        builder.append(split[i]);
                    }
                }
                versionName = builder.toString();
            }
        }
        return versionName;
    }

    public static String getThreePartVersion(Context context) {
        String versionName = DeviceInfo.getVersionName(context);
        if (!TextUtils.isEmpty(versionName)) {
            String[] split = versionName.split("\\.");
            if (split != null && split.length > 3) {
                StringBuilder builder = null;
                for (int i = 0; i < 3; i++) {
                    if (builder == null) {
                        builder = new StringBuilder();
                        builder.append(split[0]);
                    } else {
                        builder.append(".");
                        builder.append(split[i]);
                    }
                }
                versionName = builder.toString();
            }
        }
        return versionName;
    }

    /**
     * The app version the callers report (APM, crash report): the version name cut to four parts.
     */
    public static String getAppVersion(Context context) {
        return getFourPartVersion(context);
    }

    /**
     * The version sent to the update check: the version name cut to three parts.
     */
    public static String getVersion(Context context) {
        return getThreePartVersion(context);
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // A null context gives null without touching the cache.
        if (context == null) {
            return null;
        }
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }

        try {
            // Whatever Settings returns is stored, but only a non-empty value stops later calls
            // from reading it again.
            androidId = Settings.Secure.getString(
                    context.getContentResolver(), Settings.Secure.ANDROID_ID);

            return androidId;
        } catch (NullPointerException e) {
            e.printStackTrace();

            return null;
        }
    }

    /**
     * 返回屏幕大小
     */
    public static String getScreenSizeParam(Context context) {
        // The string is built once and then reused. It is the two DisplayUtil sizes joined by a
        // comma and URL-encoded, so 1080 and 1920 give "1080%2C1920".
        if (!TextUtils.isEmpty(locationParam)) {
            return locationParam;
        }
        try {
            StringBuilder builder = new StringBuilder();
            builder.append(DisplayUtil.getScreenWidth(context));
            builder.append(",");
            builder.append(DisplayUtil.getScreenHeight(context));
            locationParam = URLEncoder.encode(builder.toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return locationParam;
    }

    /**
     * Encodes the manufacturer once and caches it. An empty name leaves the field null, and an
     * encoding error is swallowed, so the previous value, possibly null, is returned.
     */
    public static String getManufacturer() {
        if (!TextUtils.isEmpty(manufacturer)) return manufacturer;

        try {
            String name = android.os.Build.MANUFACTURER;
            if (!TextUtils.isEmpty(name)) manufacturer = URLEncoder.encode(name, "utf-8");
        } catch (Exception e) {
        }
        return manufacturer;
    }

    /**
     * 获取IP
     */
    public static String getWifiIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiinfo.getIpAddress();
        String ip = (ipAddress & 0xFF) + "." + ((ipAddress >> 8) & 0xFF) + "." + ((ipAddress >> 16) & 0xFF) + "." + ((ipAddress >> 24) & 0xFF);
        return ip;
    }

    /**
     * 获取IP
     */
    public static String getLocalIpAddress() {
        try {
            // Walks every interface in enumeration order and returns the first non-loopback
            // address, which may be IPv6 or link-local. It returns null when there is none or when
            // the interfaces cannot be listed.
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }


    /**
     * Derives the screen orientation from the display rotation and whether the metrics are taller
     * or wider, using one table for devices whose natural orientation is portrait and another for
     * the rest. Traced case by case, the result is true whenever width exceeds height. A square
     * display counts as landscape only at rotation 0 or 180. A null activity or window manager
     * gives false.
     */
    public static boolean isLandscape(Activity activity) {
        int rotation = 0;
        int orientation;
        if (activity != null && activity.getWindowManager() != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            int displayRotation = display.getRotation();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);

            int width = dm.widthPixels;
            int height = dm.heightPixels;
            // if the device's natural orientation is portrait:
            if ((displayRotation == Surface.ROTATION_0
                    || displayRotation == Surface.ROTATION_180) && height > width ||
                    (displayRotation == Surface.ROTATION_90
                            || displayRotation == Surface.ROTATION_270) && width > height) {
                switch (displayRotation) {
                    case Surface.ROTATION_0:
                        rotation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    case Surface.ROTATION_90:
                        rotation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_180:
                        rotation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        break;
                    case Surface.ROTATION_270:
                        rotation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                    default:
                        rotation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;

                }
            } else {
                switch (displayRotation) {
                    case Surface.ROTATION_0:
                        rotation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                    case Surface.ROTATION_90:
                        rotation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                    case Surface.ROTATION_180:
                        rotation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                    case Surface.ROTATION_270:
                        rotation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        break;
                    default:
                        rotation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        break;
                }
            }
            orientation = rotation;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }

        return (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    }

    /**
     * Caches the first non-empty token from DeviceTokenUtil; an empty result is fetched again on
     * the next call.
     */
    public static String getDeviceToken(Context context) {
        if (!TextUtils.isEmpty(deviceToken)) {
            return deviceToken;
        }

        deviceToken = DeviceTokenUtil.getDeviceToken(context);
        return deviceToken;
    }

    @SuppressLint("HardwareIds")
    public static String getOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String oper = tm.getSimOperator();
            if (TextUtils.isEmpty(oper)) {
                return "None";
            } else {
                return oper.equals("46000") || oper.equals("46002") ? "Mobile"
                        : oper.equals("46001") ? "Unicom" : oper.equals("46003") ? "Telecom" : "";
            }
        } catch (Exception e) {
            e.printStackTrace();

            return "None";
        }
    }

    public static String getCarrierOperator(Context context) {
        return getOperatorName(context);
    }

    public static String getNetworkMode(Context context) {
        return getNetworkType(context);
    }

    /**
     * 网络类型
     */
    public static String getNetworkType(Context context) {
        String networkStatus = "NETWORK_TYPE_UNCONNECTED";
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            // A missing connectivity service is reported as unknown, while no active network
            // counts as unconnected.
            if (cm == null)
                return "NETWORK_TYPE_UNKNOWN";

            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                return "NETWORK_TYPE_UNCONNECTED";
            }
            // Only an available and connected network is classified. Otherwise the default
            // "NETWORK_TYPE_UNCONNECTED" is returned, as it is when any exception is thrown. A
            // connected network that is neither Wi-Fi nor mobile is "NETWORK_TYPE_UNKNOWN".
            if (info.isAvailable() && info.isConnected()) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "NETWORK_TYPE_WIFI";
                }
                if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                    return "NETWORK_TYPE_UNKNOWN";
                }
                // Mobile subtypes are grouped by the numeric values listed, and any subtype not
                // listed falls to "NETWORK_TYPE_UNKNOWN".
                switch (info.getSubtype()) {
                    case 1:
                    case 2:
                    case 4:
                    case 7:
                    case 11:
                        return "NETWORK_TYPE_2G";
                    case 3:
                    case 5:
                    case 6:
                    case 8:
                    case 9:
                    case 10:
                    case 15:
                        return "NETWORK_TYPE_3G";
                    case 13:
                        return "NETWORK_TYPE_4G";
                    default:
                        return "NETWORK_TYPE_UNKNOWN";
                }
            }
            return networkStatus;
        } catch (Exception e) {
            e.printStackTrace();

            return networkStatus;
        }
    }

    /**
     * Returns the pixel width of the default display, cached in screenWidth.
     */
    private static int readScreenWidth(Context context) {
        if (screenWidth > 0) {
            return screenWidth;
        }

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenWidth = display.getWidth();

        return screenWidth;
    }

    /**
     * Not cached: each call reads the current density from the display metrics.
     */
    private static float readDensity(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float density = dm.density;
        return density;
    }

    /**
     * Converts pixel sizes by dividing the width by density and rounding up, then scales the
     * height by the same ratio. For example, 1080x2160 pixels at density 2.75 give width
     * ceil(392.7) = 393 and height 2160 * 393 / 1080 = 786. Any exception returns null instead of
     * a partial map.
     */
    public static Map<String, Object> getSystemInfo(Context context) {
        try {
            int deviceWidth = (int) Math.ceil(readScreenWidth(context) / readDensity(context));
            int deviceHeight = 0;
            if (screenHeight > 0) {
                deviceHeight = screenHeight;
            } else {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

                Display display = wm.getDefaultDisplay();
                deviceHeight = display.getHeight();
                screenHeight = deviceHeight;
            }
            // Multiplying before dividing keeps precision in integer arithmetic. The divisor is
            // the same cached pixel width used for deviceWidth.
            deviceHeight = (deviceHeight * deviceWidth) / readScreenWidth(context);

            Map<String, Object> value = new HashMap<String, Object>();
            value.put("brand", Build.BRAND);
            value.put("model", Build.MODEL);
            // Both ratio keys carry the same density value.
            value.put("pixelRatio", Double.valueOf(readDensity(context)));
            value.put("devicePixelRatio", Double.valueOf(readDensity(context)));
            value.put("screenWidth", deviceWidth);
            value.put("screenHeight", deviceHeight);
            value.put("windowWidth", deviceWidth);
            // windowHeight is the scaled screen height minus the status bar height, and
            // windowWidth equals screenWidth.
            value.put("windowHeight", deviceHeight - StatusBarUtil.getStatusBarHeight(context));
            value.put("fontSizeSetting", Double.valueOf(DisplayUtil.getDefaultTextSize(context) * context.getResources().getConfiguration().fontScale));
            value.put("version", getThreePartVersion(context));
            value.put("statusBarHeight", StatusBarUtil.getStatusBarHeight(context));

            boolean menu = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            int navigationBarHeight = 0;
            // The navigation bar height is read from the platform dimen only when the device
            // reports neither a permanent menu key nor a hardware back key; otherwise it stays 0.
            if (!menu && !back) {
                Resources resources = context.getResources();
                // getIdentifier returns 0 when no such dimen exists, and getDimensionPixelSize
                // then throws, which the catch below turns into a null result.
                int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                navigationBarHeight = resources.getDimensionPixelSize(resourceId);
            }
            value.put("navigationBarHeight", navigationBarHeight);
            value.put("host", context.getPackageName());

            String release = android.os.Build.VERSION.RELEASE;

            if (!TextUtils.isEmpty(release)) {
                String systemName = release.trim();
                // Prefixes "Android " unless the release already starts with it in any case, so
                // "10" becomes "Android 10". An empty release leaves the "system" key out.
                if (!systemName.toLowerCase().startsWith("android")) systemName = "Android " + systemName;
                value.put("system", systemName);
            }
            value.put("platform", "Android");

            Locale locale;
            // From Android N the first entry of the default LocaleList is used. Language and
            // country are joined with a dash, as in "zh-CN", and an empty country leaves a
            // trailing dash, as in "en-".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                locale = LocaleList.getDefault().get(0);
            } else {
                locale = Locale.getDefault();
            }
            String language = locale.getLanguage() + "-" + locale.getCountry();
            value.put("language", language);
            return value;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Answers from specialFlag after the first call, so the system property checks run once per
     * process. An exception during the checks caches false.
     */
    public static boolean isSpecialDevice() {
        if (specialFlag != 0) {
            if (specialFlag == 2) {
                return true;
            } else {
                return false;
            }
        }
        try {
            if ("10".equals(PropertyUtil.get("", ""))) {
                specialFlag = 2;
            } else if ("".equals(PropertyUtil.get("", ""))) {
                specialFlag = 2;
            } else {
                specialFlag = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            specialFlag = 1;
        }
        return specialFlag == 2;
    }

    /**
     * Takes the first non-empty channel from the system channel, the app channel, the third
     * ToolUtil preinstall reader, and then the APK's own channel. Only a non-empty result stops
     * the lookup; if every source is empty, the whole chain runs again on the next call.
     */
    public static String getChannel(Context context) {
        if (TextUtils.isEmpty(channel)) {
            String result = ToolUtil.readSystemChannel();
            if (!TextUtils.isEmpty(result)) {
                channel = result;
            } else {
                result = ToolUtil.readAppChannel();
                if (!TextUtils.isEmpty(result)) {
                    channel = result;
                } else {
                    result = ToolUtil.readVivoPreinstallChannel();
                    if (!TextUtils.isEmpty(result)) {
                        channel = result;
                    } else {
                        result = getChannelInApk(context);
                        channel = result;
                    }
                }
            }
        }

        return channel;
    }

    public static String getChannelId(Context context) {
        return getChannel(context);
    }

    /**
     * Prefers OaidUtil.oaid, then the value held by CrossProcessTransferValueManager. It returns
     * "" rather than null when neither is set.
     */
    public static String getOaid() {
        if (OaidUtil.oaid == null) {
            if (CrossProcessTransferValueManager.OAID == null) {
                return "";
            } else {
                return CrossProcessTransferValueManager.OAID;
            }
        } else {
            return OaidUtil.oaid;
        }
    }

    /**
     * Reads the http.agent system property once. A null result is not cached and is read again,
     * while an exception caches "".
     */
    public static String getUserAgent() {
        if (userAgent != null) {
            return userAgent;
        }
        try {
            userAgent = System.getProperty("http.agent");
        } catch (Exception e) {
            userAgent = "";
        }
        return userAgent;
    }

    /** The channel activation reports: the resolved channel (preinstall files first, then the APK). */
    public static String getNewChannelId(Context context) {
        return getChannel(context);
    }

    /** The preinstall channel the system image names, or null when it names none. */
    public static String getSystemChannel() {
        return ToolUtil.readSystemChannel();
    }

    /** The system's own HTTP user agent. */
    public static String getSystemUserAgent() {
        return getUserAgent();
    }

    /** The device uuid the JS bridge reports (from the android id, else the IMEI). */
    public static String getUuid(Context context) {
        return generateUUID(context);
    }

    /** Devices on which no extra device information is collected: the special devices. */
    public static boolean isRestricted() {
        return isSpecialDevice();
    }

    /** True on a large or extra-large screen (the tablet layouts). */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK)
                >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
