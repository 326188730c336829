/*
 * Carries device, network, location, app and user facts in private fields that are set one by one.
 * Nothing in the class reads the fields back, so whatever sends this object must read them
 * reflectively by field name. Renaming a field therefore changes what that reader sees. Each
 * setter stores its argument as given, with no checks or conversions, so a null string simply
 * stays null.
 */
package com.ximalaya.ting.android.xmtrace.model;

import java.util.Map;

/**
 * The device and app facts sent as the first line of every upload, before the events.
 */
public class Global {
    private String deviceName;
    private String deviceType;
    private String manufacturer;
    private String os;
    private String macAddress;
    private String deviceId;
    private String carrierOperator;
    private String networkMode;
    private String ip;
    /**
     * Numeric fields that are never set stay 0, so width, height, latitude, longitude,
     * clientSendTime and uid read as 0 until set.
     */
    private int width;
    private int height;
    private double latitude;
    private double longitude;
    private long clientSendTime;
    private String version;
    private String channel;
    private long uid;
    private String appId;
    private Map<String, String> ext;
    private String clientAb;
    private String serverAb;
    private String imei;

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setCarrierOperator(String carrierOperator) {
        this.carrierOperator = carrierOperator;
    }

    public void setNetworkMode(String networkMode) {
        this.networkMode = networkMode;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setClientSendTime(long clientSendTime) {
        this.clientSendTime = clientSendTime;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * The map is kept by reference, so later changes the caller makes to it show up in this
     * object.
     */
    public void setExt(Map<String, String> ext) {
        this.ext = ext;
    }

    public void setClientAb(String clientAb) {
        this.clientAb = clientAb;
    }

    public void setServerAb(String serverAb) {
        this.serverAb = serverAb;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }
}
