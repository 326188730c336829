/*
 * Reacts to each connectivity broadcast by reading the active network, storing whether it is a
 * connected mobile network in a static flag, and then starting or ending traffic measurement
 * through the TrafficStatisticManager singleton. Every broadcast calls one of the two, even when
 * the state has not changed.
 */
package com.ximalaya.ting.android.opensdk.player.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ximalaya.ting.android.opensdk.player.statistic.TrafficStatisticManager;

/**
 * Measures the player's traffic only while on a mobile network: a change onto mobile starts a
 * traffic measurement, any other state ends it.
 */
public class NetWorkChangeReceiver extends BroadcastReceiver {

    /**
     * Volatile so other threads read the latest state; false until the first broadcast arrives.
     */
    public static volatile boolean isMobileType = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // No manager, no active network, a network not yet connected, or Wi-Fi and any other type
        // all count as not mobile.
        isMobileType = networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        if (isMobileType) {
            TrafficStatisticManager.getInstance().startTrafficStatistic();
        } else {
            TrafficStatisticManager.getInstance().endTrafficStatistic();
        }
    }
}
