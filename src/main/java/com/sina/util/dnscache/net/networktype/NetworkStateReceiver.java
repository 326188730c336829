/*
 * Registers at most one receiver for connectivity broadcasts. On each broadcast it refreshes
 * NetworkTypeHelper and copies the new type into DnsCache.
 */
package com.sina.util.dnscache.net.networktype;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.sina.util.dnscache.DnsCache;
import com.sina.util.dnscache.DnsUtils;

/**
 * Follows connectivity changes (registered at run time): the network type is read again.
 */
public final class NetworkStateReceiver extends BroadcastReceiver {
    private static NetworkStateReceiver registered;

    public static synchronized void register(Context context) {
        // Later calls, and a call with a null context, do nothing, so the receiver is never
        // registered twice.
        if (registered != null || context == null) {
            return;
        }
        registered = new NetworkStateReceiver();
        context.registerReceiver(registered, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // init must run first, because getNetworkType only returns the value that init stored.
        NetworkTypeHelper.init();
        DnsCache.getInstance().networkType = DnsUtils.getNetworkType();
    }
}
