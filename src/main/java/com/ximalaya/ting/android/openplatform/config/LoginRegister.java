/*
 * weixinPayAppId copies AppConfig's pay id when this class loads; a later change there reaches it
 * only through initLoginSdk.
 */
package com.ximalaya.ting.android.openplatform.config;

/**
 * Registers the app's ids with the sign-in layer.
 */
public final class LoginRegister {
    public static String weixinPayAppId = AppConfig.weixinAppIdForPay;

    private LoginRegister() {
    }

    /** Takes the current WeChat pay id; the sign-in service itself (loginservice) registers its strategies. */
    public static void initLoginSdk() {
        weixinPayAppId = AppConfig.weixinAppIdForPay;
    }
}
