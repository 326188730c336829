/*
 * Mutable holder with public fields and no constructor logic, so anything the host leaves unset
 * stays null, 0 or false.
 */
package com.ximalaya.ting.android.apm.data;

/** What the host tells XmApm about the app and device; sent with every config and upload request. */
public class ApmInitConfig {
    public int appId;
    public String version;
    public String deviceId;
    public long uid;
    public String channel;
    public String os;
    public String carrierOperator;
    public String deviceName;
    public String deviceType;
    public String manufacturer;
    public String networkMode;
    public String nsup;
    public int env;
    public boolean isDebuggable;
}
