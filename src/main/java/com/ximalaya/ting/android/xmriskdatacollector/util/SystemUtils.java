/*
 * Static helpers that gather device and app facts for risk data: system property keys, the last
 * known location, locale, package details, process name and boot time. All of them resolve the
 * Application through AppHelper. Installed-app data comes from a string cached in RiskDataUtils
 * or, failing that, from the RiskDataConfig callback. It is flattened into the caller's params map
 * while each package name is checked against two fixed names. Most methods catch their own
 * failures and return an empty string, null, -1 or false instead of throwing.
 */
package com.ximalaya.ting.android.xmriskdatacollector.util;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmriskdatacollector.RiskDataConfig;
import com.ximalaya.ting.android.xmutil.CacheSettings;
import com.ximalaya.ting.android.xmutil.ProcessUtil;
import com.ximalaya.ting.android.xmutil.SystemServiceUtil;
import com.ximalaya.ting.android.xmutil.lifecycle.AppHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取系统参数类
 */
public class SystemUtils {

    private static final String TAG = SystemUtils.class.getSimpleName();

    public static final String SIM_STATE = "gsm.sim.state"; // SIM卡是否存在或者锁定。None / ready
    public static final String SERIALNO = "ro.serialno";    // A hardware serial number, if available. Alphanumeric only, case-insensitive.
    public static final String BOOT_SERIALNO = "ro.boot.serialno";  //设备硬件序列号
    public static final String GSM_TYPE = "gsm.network.type";   // Current active radio technology type or Unknown.
    public static final String DATE_UTC = "ro.build.date.utc";  // Date this build was produced, in seconds since the epoch.
    public static final String BUILD_TAGS = "ro.build.tags"; // 编译时附加的标签
    public static final String BOOT_HARDWARE = "ro.boot.hardware";  //启动时硬件平台
    /**
     * The keys from here down carry no inline note; every key in this block is also listed in
     * RO_DATA_NAMES, which holds 18 names.
     */
    public static final String PRODUCT_DEVICE = "ro.product.device";
    public static final String SYS_COUNTRY = "persist.sys.country";
    public static final String SYS_LAN = "persist.sys.language";
    public static final String USB_STATE = "sys.usb.state";
    public static final String NET_DNS = "net.dns1";
    public static final String NET_HOST = "net.hostname";
    public static final String NET_ETH0 = "net.eth0.gw";
    public static final String NET_IP = "net.gprs.local-ip";
    public static final String DEBUGGABLE = "ro.debuggable";
    public static final String HTTP_PROXY = "http.proxy";
    public static final String HTTP_AGENT = "http.agent";


    // 系统属性名列表
    public static final String[] RO_DATA_NAMES = {DEBUGGABLE, SERIALNO, BOOT_SERIALNO, BOOT_HARDWARE, PRODUCT_DEVICE,
            BUILD_TAGS, DATE_UTC, GSM_TYPE, SIM_STATE, SYS_COUNTRY, SYS_LAN, USB_STATE, NET_DNS,
            NET_HOST, NET_ETH0, NET_IP, HTTP_PROXY, HTTP_AGENT};

    public static Application getApplication(){
        return AppHelper.getApplication();
    }


    /**
     * Delegates to CacheSettings; whether and how the value is cached is decided there, not here.
     */
    public static String getSystemProperty(String key, String defaultValue) {
        return CacheSettings.getSystemProperty(key, defaultValue);
    }

    /**
     * Reads the Settings.System table through the application's content resolver, not the system
     * property store that getSystemProperty uses, so the property keys above are not expected to
     * resolve here.
     */
    public static String getSystemPropertyByKey(String key){
        return Settings.System.getString(getApplication().getContentResolver(), key);
    }

    public static String getGpsInfo(){
        // Returns an empty string before touching LocationManager when PermissionUtils reports
        // that coarse location is not granted.
        if(!PermissionUtils.isGranted(Manifest.permission.ACCESS_COARSE_LOCATION)){
            return "";
        }

        try {
            LocationManager lm = (LocationManager) SystemServiceUtil.getSystemService(getApplication(), Context.LOCATION_SERVICE);

            if (lm != null) {
                // Only enabled providers are listed, and the first one with a cached fix wins; no
                // new location request is made.
                List<String> providers = lm.getProviders(true);
                for (String provider : providers) {

                    Location location = lm.getLastKnownLocation(provider);
                    if (location != null) {
                        // Locale.CHINA keeps '.' as the decimal separator. A latitude of 12.345678
                        // prints as "12.34568", and %g gives six significant digits, so an
                        // accuracy of 20.0 prints as "20.0000".
                        return String.format(Locale.CHINA, "%.5f,%.5f,%g,%g,%d",
                                location.getLatitude(), location.getLongitude(),
                                location.getAccuracy(), location.getSpeed(),
                                location.getTime());
                    }
                }
            }
        }catch (SecurityException e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }

        // Reached when there is no LocationManager, no provider has a fix, or an exception was
        // caught.
        return "";
    }

    public static String getLanguage(){
        // Uses the JVM default locale, whereas getCountry reads the locale from the application's
        // resource configuration; the two can disagree if either is changed on its own.
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        return language;
    }

    public static String getCountry() {
        Locale curLocale = getApplication().getResources().getConfiguration().locale;
        String country = curLocale.getCountry();
        return country;
    }

    /**
     * Counts both preinstalled apps and updated system apps as system apps; a null PackageInfo
     * gives false.
     */
    private static boolean isSystemApp(PackageInfo pi) {
        boolean isSysApp = false;
        if (pi != null) {
            boolean isSysApp2 = (pi.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
            boolean isSysUpd = (pi.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
            isSysApp = isSysApp2 || isSysUpd;
        }
        return isSysApp;
    }

    public static boolean getInstalledApps(Map<String, String> baseParams, RiskDataConfig config) {
        // The cached string is used only when RiskDataUtils says apps were already fetched and the
        // string is non-empty; otherwise the callback is asked.
        String appsParameter = RiskDataUtils.getAppsParameter();

        if(RiskDataUtils.hasFetchedApps() && !TextUtils.isEmpty(appsParameter)){
            return parseAppsInfo(baseParams, appsParameter);
        }

        // With no config or no callback, nothing is fetched, baseParams is left untouched and
        // false is returned.
        if(config != null && config.riskDataCallback != null){
            String appInfo = config.riskDataCallback.getInfoNative();
            if(!TextUtils.isEmpty(appInfo)){
                // A non-empty result is stored along with a fetch time so later calls take the
                // cached path; an empty result clears the cache and returns false.
                RiskDataUtils.setHasFetchAppsTime();
                RiskDataUtils.saveAppsParameter(appInfo);
            }else{
                RiskDataUtils.removeAppsParameter();
                return false;
            }
            return parseAppsInfo(baseParams, appInfo);
        }

        return false;
    }



    /**
     * Expects {"events":[{"props":{...}}]}. Each event becomes "name,version,package|", and an
     * empty field is skipped with its comma, so {outter_app_name:"A", outter_app_version:"1.0",
     * outter_package_name:"a.b"} yields "A,1.0,a.b|". The return value is true when any package
     * name matches the fixed set.
     */
    private static boolean parseAppsInfo(Map<String, String> baseParams, String appInfo) {
        boolean isAttack = false;
        try {
            // 根据固定包名检测是否安装了风控敏感的app
            Map<String, Integer> attackMap = new HashMap<>(2);
            attackMap.put("de.robv.android.xposed.installer", 1);
            attackMap.put("com.saurik.substrate", 1);


            StringBuilder sb = new StringBuilder("");
            JSONObject json = new JSONObject(appInfo);
            JSONArray jsonArray = json.optJSONArray("events");

            // A missing or empty events array leaves baseParams untouched and returns false.
            if(jsonArray != null && jsonArray.length() != 0) {
                for (int i = 0; i < jsonArray.length(); ++i) {
                    JSONObject json2 = jsonArray.optJSONObject(i);
                    JSONObject json3 = json2.optJSONObject("props");
                    String name = json3.optString("outter_app_name");
                    if (!TextUtils.isEmpty(name)) {
                        sb.append(name).append(",");
                    }
                    String version = json3.optString("outter_app_version");
                    if (!TextUtils.isEmpty(version)) {
                        sb.append(version).append(",");
                    }
                    String pkg = json3.optString("outter_package_name");
                    if (!TextUtils.isEmpty(pkg)) {
                        sb.append(pkg);
                        if (attackMap.containsKey(pkg)) {
                            isAttack = true;
                        }
                    }
                    sb.append("|");
                }
                // Both entries are put only after the loop finishes, so an exception partway
                // through leaves them unset and returns false.
                baseParams.put("apps", sb.toString());
                // appnum counts every event in the array, including ones whose fields were all
                // empty and only added "|".
                baseParams.put("appnum", jsonArray.length() + "");
            }else {
                isAttack = false;
            }
        }catch (Exception e){
            isAttack = false;
            e.printStackTrace();
        }

        return isAttack;
    }

    /**
     * Returns the APK path of the installed package, or null for an empty name or an unknown
     * package.
     */
    public static String getAppPath(String packageName) {
        if (TextUtils.isEmpty(packageName)) return null;
        try {
            PackageManager pm = getApplication().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            return pi == null ? null : pi.applicationInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getAppVersionName() {
        return getAppVersionName(getApplication().getPackageName());
    }

    /**
     * 根据包名来获取应用的版本名
     */

    public static String getAppVersionName(final String packageName) {
        if (TextUtils.isEmpty(packageName)) return null;
        try {
            PackageManager pm = getApplication().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            return pi == null ? null : pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getAppVersionCode(){
        return getAppVersionCode(getApplication().getPackageName());

    }

    public static int getAppVersionCode(final String packageName) {
        // Returns -1 for an empty name and for a package that cannot be found.
        if (TextUtils.isEmpty(packageName)) return -1;
        try {
            PackageManager pm = getApplication().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            return pi == null ? -1 : pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public static String getAppName() {
        return getAppName(getApplication().getPackageName());
    }

    /**
     * 根据包名来获取应用的名称
     */
    public static String getAppName(String packageName) {

        // An empty name gives null, but any failure during lookup gives an empty string.
        if (TextUtils.isEmpty(packageName)) return null;
        try {
            PackageManager pm = getApplication().getPackageManager();
            return pm.getApplicationLabel(
                    pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getProcessName(){
        return ProcessUtil.getProcessName(getApplication());
    }

    public static String getBootTime(){
        // Subtracts the time since boot from wall-clock time, then drops the last digit and
        // appends "0", rounding down to 10 ms: 1234567 becomes "1234560".
        return (System.currentTimeMillis() - SystemClock.elapsedRealtime()) / 10 + "0";
    }
}
