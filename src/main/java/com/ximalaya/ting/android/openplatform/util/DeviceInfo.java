/*
 * Collects device and app identifiers, caching each in a static field that later calls reuse. The
 * Android id, serial, version name and code and user-agent string are read on the caller's thread,
 * while the IMEI is written by ImeiFetcher, which also clears imeiLoading; once an IMEI is cached,
 * getImei returns it and may start a background refresh. Failed lookups give "undefined", an empty
 * string, zero or an exception, depending on the method.
 */
package com.ximalaya.ting.android.openplatform.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DeviceInfo {
    private static final Uri gservicesUri;
    private static String androidId;
    /**
     * Package-private so ImeiFetcher can store what it reads; null or empty means no IMEI is
     * known.
     */
    static String imei;
    private static String serial;
    /**
     * Set by getImei when it queues a background refresh and reset by ImeiFetcher after each read.
     */
    static AtomicBoolean imeiLoading;
    private static String gsfId;
    private static String serialFallback;
    private static String versionName;
    private static int versionCode;
    public static String userAgent;

    static {
        AppMethodBeat.i(40612);
        gservicesUri = Uri.parse("content://com.google.android.gsf.gservices");
        imeiLoading = new AtomicBoolean(false);
        gsfId = null;
        serialFallback = null;
        // An empty versionName and a zero versionCode mean not loaded yet, so their getters keep
        // querying the package manager until they get another value.
        versionName = "";
        versionCode = 0;
        userAgent = "";
        AppMethodBeat.o(40612);
    }

    public static String getAndroidId(Context context) {
        AppMethodBeat.i(40605);
        // Any non-empty value is cached, including the "undefined" fallback, so a failed first
        // lookup is never retried.
        if (!TextUtils.isEmpty(androidId)) {
            String str = androidId;
            AppMethodBeat.o(40605);
            return str;
        }

        if (context != null) {
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // A missing value, the key name itself or the listed fixed value, compared ignoring case,
        // all become "undefined".
        if (androidId == null || androidId.equalsIgnoreCase("android_id") || androidId.equalsIgnoreCase("9774d56d682e549c")) {
            androidId = "undefined";
        }
        String str2 = androidId;
        AppMethodBeat.o(40605);
        return str2;

    }

    public static String getImei(Context context) {
        AppMethodBeat.i(40606);
        try {
            Runnable imeiFetcher = new ImeiFetcher(context);

            // Return the cached value and refresh it in the background
            if (!TextUtils.isEmpty(imei)) {
                // No second refresh is queued while imeiLoading is set; a refresh that fails sets
                // imei to null, so the next call reads synchronously.
                if (!imeiLoading.get()) {
                    imeiLoading.set(true);
                    MyAsyncTask.execute(imeiFetcher, true);
                }
                String s = imei;
                AppMethodBeat.o(40606);
                return s;
            }

            // With nothing cached the fetcher runs on the caller's thread, blocking until the
            // telephony read returns.
            imeiFetcher.run();

            if (TextUtils.isEmpty(imei)) {
                Exception exc = new Exception("未获取到imei");
                AppMethodBeat.o(40606);
                throw exc;
            }
            String str = imei;
            AppMethodBeat.o(40606);
            return str;
        } catch (Exception e) {
            String str2 = "undefined";
            AppMethodBeat.o(40606);
            return str2;
        }
    }

    /**
     * Accepts any string of exactly 15 characters except "undefined" or "Unknown" in any case,
     * without checking for digits; so getImei's "undefined" fallback fails.
     */
    public static boolean isValidImei(String str) {
        AppMethodBeat.i(40607);
        if (TextUtils.isEmpty(str)) {
            AppMethodBeat.o(40607);
            return false;
        }
        if ("undefined".equalsIgnoreCase(str) || "Unknown".equalsIgnoreCase(str)) {
            AppMethodBeat.o(40607);
            return false;
        } else if (str.length() != 15) {
            AppMethodBeat.o(40607);
            return false;
        } else {
            AppMethodBeat.o(40607);
            return true;
        }
    }

    public static String getSerial(Context context) throws Exception {
        AppMethodBeat.i(40608);
        if (!TextUtils.isEmpty(serial)) {
            String str = serial;
            AppMethodBeat.o(40608);
            return str;
        }
        String str2 = "unknown";
        // Build.SERIAL is read only above API level 9; otherwise, or when it is null or "unknown",
        // the secure-settings Android id serves as the serial.
        if (Build.VERSION.SDK_INT > 9) {
            serial = Build.SERIAL;
        }
        if (serial == null || serial.equalsIgnoreCase(str2)) {
            serial = Settings.Secure.getString(context.getContentResolver(), "android_id");
            // If that fallback is missing or matches the values getAndroidId rejects, the method
            // throws.
            if (serial == null || serial.equalsIgnoreCase("android_id") || serial.equalsIgnoreCase("9774d56d682e549c")) {
                Exception exc = new Exception("FATAL!!!! - This device doesn't have a UNIQUE Serial Number");
                AppMethodBeat.o(40608);
                throw exc;
            }
        }
        String str3 = serial;
        AppMethodBeat.o(40608);
        return str3;
    }

    public static String getVersionName(Context context) {
        PackageManager packageManager;
        PackageInfo packageInfo;
        AppMethodBeat.i(40609);
        if (!TextUtils.isEmpty(versionName)) {
            String str = versionName;
            AppMethodBeat.o(40609);
            return str;
        } else if (context == null) {
            String str2 = versionName;
            AppMethodBeat.o(40609);
            return str2;
        } else {
            try {
                packageManager = context.getPackageManager();
                if (packageManager != null) {
                    packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                    if (packageInfo != null) {
                        // A null versionName here is returned as is, and the next call queries
                        // again since the cache counts as empty.
                        versionName = packageInfo.versionName;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                versionName = "";
            }
            String str3 = versionName;
            AppMethodBeat.o(40609);
            return str3;
        }
    }

    public static int getVersionCode(Context context) {
        AppMethodBeat.i(40610);
        int i = versionCode;
        // An app whose real version code is 0 is therefore looked up again on every call.
        if (i != 0) {
            AppMethodBeat.o(40610);
            return i;
        }
        if (context == null) {
            AppMethodBeat.o(40610);
            return i;
        } else {
            try {
                versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionCode = 0;
            } catch (Exception e2) {
                e2.printStackTrace();
                versionCode = 0;
            }
            int i2 = versionCode;
            AppMethodBeat.o(40610);
            return i2;
        }
    }

    public static String getUserAgent(Context context) {
        AppMethodBeat.i(40611);
        // Built once, when a context is given and the public field is still empty. Example:
        // version "1.2", model "ABC 1", API 30 give "ting_1.2(ABC+1,Android30)", URL encoding
        // turning the model's space into a plus.
        if (context != null && TextUtils.isEmpty(userAgent)) {
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append("ting_");
            sBuilder.append(getVersionName(context));
            sBuilder.append("(");
            try {
                sBuilder.append(URLEncoder.encode(Build.MODEL, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            sBuilder.append(",");
            sBuilder.append("Android" + Build.VERSION.SDK_INT);
            sBuilder.append(")");
            userAgent = sBuilder.toString();
        }

        String str = userAgent;
        AppMethodBeat.o(40611);
        return str;
    }
}
