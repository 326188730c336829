/*
 * Answers device brand checks and caches each answer in static fields, so later calls return the
 * stored result without looking again. isOppo reads a ROM system property through reflection and
 * falls back to an empty default on any failure. isSamsung compares Build.BRAND ignoring case.
 */
package com.ximalaya.ting.android.openplatform.manager;

import android.os.Build;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmutil.Logger;

import java.lang.reflect.Method;

public final class DeviceBrandChecker {
    private static boolean oppo;
    private static boolean oppoChecked;
    private static boolean samsung;
    private static boolean samsungChecked;
    private static boolean flyme;
    private static boolean flymeChecked;
    private static boolean miui;
    private static boolean miuiChecked;
    private static boolean vivo;
    private static boolean vivoChecked;

    public static boolean isOppo() {
        // The checked flag, not the result, marks the cache, so a false answer is cached as well.
        if (oppoChecked) return oppo;
        String oppoRom = getSystemProperty("ro.build.version.opporom","");
        // Any non-empty property value counts as OPPO; an unreadable property gives the "" default
        // and so false.
        if (TextUtils.isEmpty(oppoRom)) {
            oppo = false;
        } else {
            oppo = true;

        }
        oppoChecked = true;
        return oppo;

    }

    private static String getSystemProperty(String key, String defaultValue) {
        // android.os.SystemProperties is hidden, so it is read through reflection
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get", String.class, String.class);
            // get is static, so invoke receives a null target.
            return (String) get.invoke(null, key, defaultValue);

        } catch (Exception e) {
           // Any reflection failure is logged and falls through to returning defaultValue.
           Logger.logException(e);
        }

        return defaultValue;
    }

    public static boolean isSamsung() {
        if (samsungChecked) return samsung;

        String brand = Build.BRAND;
        // A null or empty brand leaves samsung at its default false, which is then cached like any
        // other answer.
        if (!TextUtils.isEmpty(brand)) {
            samsung = brand.equalsIgnoreCase("samsung");
        }

        samsungChecked = true;
        return samsung;

    }
}
