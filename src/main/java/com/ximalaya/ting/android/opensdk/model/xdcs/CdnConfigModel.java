/*
 * Holds the CDN alert thresholds as a plain bean whose getters and setters store and return each
 * value unchanged, with no range checks and no defaults beyond Java's zero. The Wi-Fi and
 * non-Wi-Fi values sit side by side, and nothing in the class picks between them; netType is only
 * stored.
 */
package com.ximalaya.ting.android.opensdk.model.xdcs;

/**
 * CDN alert thresholds for the current network: netType 0 not Wi-Fi, 1 Wi-Fi; connect timeouts
 * in seconds, alert rates in KB/s.
 */
public class CdnConfigModel {
    /**
     * Any int is accepted; the setter does not limit it to the 0 and 1 named above.
     */
    private int netType;
    private float cdnNotWifiConnectTimeout;
    private float cdnWifiConnectTimeout;
    private float cdnNotWifiAlertRate;
    private float cdnWifiAlertRate;

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public float getCdnNotWifiConnectTimeout() {
        return cdnNotWifiConnectTimeout;
    }

    public void setCdnNotWifiConnectTimeout(float cdnNotWifiConnectTimeout) {
        this.cdnNotWifiConnectTimeout = cdnNotWifiConnectTimeout;
    }

    public float getCdnWifiConnectTimeout() {
        return cdnWifiConnectTimeout;
    }

    public void setCdnWifiConnectTimeout(float cdnWifiConnectTimeout) {
        this.cdnWifiConnectTimeout = cdnWifiConnectTimeout;
    }

    public float getCdnNotWifiAlertRate() {
        return cdnNotWifiAlertRate;
    }

    public void setCdnNotWifiAlertRate(float cdnNotWifiAlertRate) {
        this.cdnNotWifiAlertRate = cdnNotWifiAlertRate;
    }

    public float getCdnWifiAlertRate() {
        return cdnWifiAlertRate;
    }

    public void setCdnWifiAlertRate(float cdnWifiAlertRate) {
        this.cdnWifiAlertRate = cdnWifiAlertRate;
    }
}
