/*
 * Reads the Wi-Fi IPv4 address through WifiManager and turns it into dotted text.
 */
package com.ximalaya.ting.android.xmriskdatacollector.network;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ximalaya.ting.android.xmriskdatacollector.util.SystemUtils;

/**
 * Network facts of this device.
 */
public class NetworkUtils {

    /**
     * The device's Wi-Fi IPv4 address in dotted form, or "" when there is none or it can't be read.
     */
    public static String getWifiIpAddress() {
        try {
            WifiManager wifi = (WifiManager) SystemUtils.getApplication().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            // A missing manager, missing connection info and an address of 0 all lead to "".
            int ip = info == null ? 0 : info.getIpAddress();
            if (ip == 0) {
                return "";
            }
            // The address comes little-endian: the lowest byte is the first part.
            return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
