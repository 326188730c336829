/*
 * Holds the third-party service ids as static fields that startup or build code assigns before
 * use; the Xiaomi id and key can only be read, through getters.
 */
package com.ximalaya.ting.android.openplatform.config;

import android.content.Context;

/**
 * Application ids of the third-party services (WeChat, QQ, Weibo, push). Empty ids (and a zero
 * push app id) leave the services unconfigured; a build sets its own.
 */
public final class AppConfig {
    public static String weixinAppId = "";
    public static String weixinAppIdForPay = "";
    public static String qqAppId = "";
    public static String sinaConsumerKey = "";
    public static String oppoPushAppKey = "";
    public static String oppoPushAppSecret = "";
    private static long xiaomiAppId;
    private static String xiaomiAppKey = "";
    private static Context appContext;

    private AppConfig() {
    }

    public static void init(Context context) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held; a null context clears the stored one.
        appContext = context == null ? null : context.getApplicationContext();
    }

    public static long getXiaomiAppId() {
        return xiaomiAppId;
    }

    public static String getXiaomiAppKey() {
        return xiaomiAppKey;
    }
}
