/*
 * Settings set through setParams and read by XmPushManager for registration, bind request fields,
 * signing and environment-specific URLs.
 */
package com.ximalaya.ting.android.xmpushservice;

public class XmPushInitConfig {
    public String deviceToken;
    public String channel;
    public String version;
    public String manufacturer;
    public String packageName;
    public boolean isOpenPush;
    public long xiaomiAppId;
    public String xiaomiAppKey;
    public String oppoAppKey;
    public String oppoAppSecret;
    public int envType;
    public long uid;
}
