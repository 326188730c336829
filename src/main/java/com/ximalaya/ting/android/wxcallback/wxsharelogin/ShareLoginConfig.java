/*
 * Static public fields hold the ids, and the setters write related pairs together. The fields are
 * not volatile, so they should be written before any other thread reads them.
 */
package com.ximalaya.ting.android.wxcallback.wxsharelogin;

/**
 * App ids of the share and sign-in targets, set once at start-up (OpenShareService.init) and read
 * by the share types, the Weibo share screen and WXEntryActivity.
 */
public final class ShareLoginConfig {
    public static String wxAppId = "";
    public static String wxSecret = "";
    public static String qqAppId = "";
    public static String weiboAppId = "";
    public static String weiboRedirectUrl = "";
    public static String weiboScope = "";

    private ShareLoginConfig() {
    }

    public static void setWxCredentials(String appId, String secret) {
        wxAppId = appId;
        wxSecret = secret;
    }

    public static void setQqAppId(String appId) {
        qqAppId = appId;
    }

    public static void setWeiboCredentials(String appKey, String redirectUrl) {
        // The Weibo app key is stored in weiboAppId.
        weiboAppId = appKey;
        weiboRedirectUrl = redirectUrl;
    }
}
