/*
 * Stand-in for MiPush's OPPO assemble manager (vendor push service, can't be had): holds the OPPO
 * app key and secret the app sets before registering.
 */
package com.xiaomi.assemble.control;

public class COSPushManager {
    public static String mAppKey;
    public static String mAppSecret;
}
