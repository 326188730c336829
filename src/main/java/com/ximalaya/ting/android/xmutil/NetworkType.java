/*
 * Classifies the active network from ConnectivityManager's NetworkInfo. Every public check goes
 * through activeInfo, so a null context, a missing service or a thrown exception all count as no
 * network. The aliases return the same answers as getNetType, isConnected and isWifi.
 */
package com.ximalaya.ting.android.xmutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * The current network: none, WAP, 2G, 3G (3G and newer cellular) or Wi-Fi.
 */
public class NetworkType {

    public enum NetType {
        NETWORKTYPE_INVALID("no_network"),
        NETWORKTYPE_WAP("wap"),
        NETWORKTYPE_2G("2g"),
        NETWORKTYPE_3G("3g"),
        NETWORKTYPE_WIFI("wifi");

        private final String name;

        NetType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            // Any exception, such as a SecurityException when the network-state permission is
            // missing, is treated as no active network.
            return null;
        }
    }

    public static NetType getNetType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return NetType.NETWORKTYPE_INVALID;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetType.NETWORKTYPE_WIFI;
        }
        // Connected networks that are neither Wi-Fi nor mobile, such as Ethernet, are reported as
        // 3G.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetType.NETWORKTYPE_3G;
        }
        String extra = info.getExtraInfo();
        // An extra-info string ending in "wap", in any case, takes precedence over the subtype, so
        // a 2G WAP link reports WAP.
        if (extra != null && extra.toLowerCase().endsWith("wap")) {
            return NetType.NETWORKTYPE_WAP;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetType.NETWORKTYPE_2G;
            // Every other subtype, including LTE and unknown ones, counts as 3G.
            default:
                return NetType.NETWORKTYPE_3G;
        }
    }

    public static NetType getNetworkType(Context context) {
        return getNetType(context);
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedToNetwork(Context context) {
        return isConnected(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    public static boolean isWifi(Context context) {
        return getNetType(context) == NetType.NETWORKTYPE_WIFI;
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }

    public static boolean isMobile(Context context) {
        NetworkInfo info = activeInfo(context);
        // Checks the type directly, so a network that is neither mobile nor Wi-Fi, which
        // getNetType calls 3G, is not mobile here.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
