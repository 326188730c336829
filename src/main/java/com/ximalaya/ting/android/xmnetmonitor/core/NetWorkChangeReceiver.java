/*
 * Translates Android connectivity broadcasts into one of three status strings and pushes them to
 * the shared NetworkStatusManager singleton. The receiver reads the active network from
 * ConnectivityManager and calls notifyListeners with "notnet", "wifi" or "mobile". That call also
 * resets the manager's connected flag, so after registration this receiver is what changes the
 * flag.
 */
package com.ximalaya.ting.android.xmnetmonitor.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class NetWorkChangeReceiver extends BroadcastReceiver {

    /**
     * Broadcasts with any other action are ignored. Every exit path calls AppMethodBeat.o with the
     * same id that AppMethodBeat.i received on entry.
     */
    @Override public void onReceive(Context context, Intent intent) {
        AppMethodBeat.i(4933);
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                AppMethodBeat.o(4933);
                return;
            }
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                if (!networkInfo.isConnected()) {
                    NetworkStatusManager.InstanceHolder.getInstance().notifyListeners("notnet");
                    AppMethodBeat.o(4933);
                    return;
                }
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    NetworkStatusManager.InstanceHolder.getInstance().notifyListeners("wifi");
                    AppMethodBeat.o(4933);
                    return;
                }
                // A connected network of any other type, such as ethernet, falls through to the
                // end without notifying listeners.
                if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    NetworkStatusManager.InstanceHolder.getInstance().notifyListeners("mobile");
                    AppMethodBeat.o(4933);
                    return;
                }
            } else {
                NetworkStatusManager.InstanceHolder.getInstance().notifyListeners("notnet");
                AppMethodBeat.o(4933);
                return;
            }
        }
        AppMethodBeat.o(4933);
    }
}
