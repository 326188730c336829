/*
 * Answers connectivity questions from the active network reported by ConnectivityManager, using
 * the app context held by VideoProxy.
 */
package com.ximalaya.ting.android.xmplaysdk.video.util;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ximalaya.ting.android.xmplaysdk.video.VideoProxy;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class NetworkUtils2 {
    public static String networkTypeName;
    public static boolean networkAvailable = false;

    /**
     * Returns -1 when no manager is found, the query throws, or no available network is active.
     * Returns 1 for type 1 (Wi-Fi) and 0 for any other type.
     */
    private static int getNetworkType() {
        AppMethodBeat.i(41039);
        ConnectivityManager conn = null;
        try {
            conn = (ConnectivityManager) VideoProxy.appContext.getSystemService("connectivity");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (conn == null) {
            AppMethodBeat.o(41039);
            return -1;
        }
        NetworkInfo net = null;
        try {
            net = conn.getActiveNetworkInfo();
        } catch (Exception e2) {
        }
        if (net != null && net.isAvailable()) {
            if (net.getType() == 1) {
                AppMethodBeat.o(41039);
                return 1;
            }
            AppMethodBeat.o(41039);
            return 0;
        }
        AppMethodBeat.o(41039);
        return -1;
    }

    /**
     * True whenever getNetworkType is not -1, so Wi-Fi and every other network type both count.
     */
    public static boolean isNetworkAvailable() {
        int type;
        AppMethodBeat.i(41040);
        if (-1 != getNetworkType()) {
            type = 1;
        } else {
            type = 0;
        }
        if (type != 0) {
            AppMethodBeat.o(41040);
            return true;
        }
        AppMethodBeat.o(41040);
        return false;
    }

    /**
     * Checks the active network for type 0 (mobile) without the isAvailable test that
     * getNetworkType applies.
     */
    public static boolean isMobileNetwork() {
        AppMethodBeat.i(41041);
        ConnectivityManager connectivityManager = (ConnectivityManager) VideoProxy.appContext.getSystemService("connectivity");
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == 0) {
            AppMethodBeat.o(41041);
            return true;
        }
        AppMethodBeat.o(41041);
        return false;
    }
}
