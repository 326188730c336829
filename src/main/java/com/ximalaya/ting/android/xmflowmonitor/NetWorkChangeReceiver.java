/*
 * On each connectivity broadcast, reads the active network, stores whether it is connected mobile
 * in the shared active flag, and starts or stops the FlowMonitorManager snapshot to match.
 */
package com.ximalaya.ting.android.xmflowmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Counts traffic only while on a mobile network: a connectivity change onto mobile starts a
 * FlowMonitorManager snapshot, any other state stops it. FlowMonitorManager.release clears active.
 */
public class NetWorkChangeReceiver extends BroadcastReceiver {

    /**
     * volatile, so other threads see the receiver's latest write; it is true only while the last
     * broadcast saw a connected mobile network.
     */
    static volatile boolean active = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager, or no active network, counts as not mobile, so the snapshot is
        // stopped.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        boolean mobile = networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        active = mobile;
        // start or stop is called on every broadcast, including repeated broadcasts for an
        // unchanged state.
        if (mobile) {
            FlowMonitorManager.getInstance().startSnapshot();
        } else {
            FlowMonitorManager.getInstance().stopSnapshot();
        }
    }
}
