/*
 * Holds the WeChat app id read when WeChat API objects are created.
 */
package com.ximalaya.ting.android.pay.wxpay;

public final class WxPayConfig {
    public static String appId = "";

    public static void setAppId(String appId) {
        WxPayConfig.appId = appId;
    }
}
