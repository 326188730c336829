/*
 * Keeps the process-wide network state and passes changes on to listeners. register runs once
 * under a synchronized flag. It seeds connected from NetworkType and registers
 * NetWorkChangeReceiver for connectivity broadcasts. The receiver then calls notifyListeners,
 * which resets connected and calls every listener with the status string.
 */
package com.ximalaya.ting.android.xmnetmonitor.core;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.NetworkType;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class NetworkStatusManager {

    /**
     * True until register reads the real state; after that, only a "notnet" notification makes it
     * false.
     */
    boolean connected;
    private List<NetworkStatusListener> listeners;
    private volatile boolean initialized;

    private NetworkStatusManager() {
        AppMethodBeat.i(4903);
        initialized = false;
        connected = true;
        listeners = new CopyOnWriteArrayList<NetworkStatusListener>();
        AppMethodBeat.o(4903);
    }

    /**
     * Only the first call does the setup. Later calls, even with another Context, do nothing,
     * because initialized stays true.
     */
    public synchronized final void register(Context context) {
        AppMethodBeat.i(4904);
        if (!initialized) {
            initialized = true;
            connected = NetworkType.isConnectedToNetwork(context);

            final NetWorkChangeReceiver receiver = new NetWorkChangeReceiver();
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(receiver, intentFilter);
        }
        AppMethodBeat.o(4904);
    }

    public final void addListener(final NetworkStatusListener listener) {
        AppMethodBeat.i(4905);
        // The contains check stops a listener from being added twice, so it is notified once per
        // change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        AppMethodBeat.o(4905);
    }

    public final void removeListener(final NetworkStatusListener listener) {
        AppMethodBeat.i(4906);
        listeners.remove(listener);
        AppMethodBeat.o(4906);
    }

    final void notifyListeners(final String netType) {
        AppMethodBeat.i(4907);
        Logger.log("NetWorkStatusManager"," net status "+netType);
        connected = !"notnet".equals(netType);

        // The loop walks a snapshot of the copy-on-write list, so a listener that adds or removes
        // listeners during its callback does not disturb it.
        for (NetworkStatusListener listener : listeners) {
            listener.onNetworkStatusChanged(netType);
        }
        AppMethodBeat.o(4907);
    }

    public interface NetworkStatusListener {
        void onNetworkStatusChanged(final String netType);
    }

    public static final class InstanceHolder {
        /**
         * Built in the holder's static initializer, so the manager is created when InstanceHolder
         * is first used.
         */
        private static NetworkStatusManager instance;

        static {
            AppMethodBeat.i(4955);
            instance = new NetworkStatusManager();
            AppMethodBeat.o(4955);
        }

        public static NetworkStatusManager getInstance() {
            return instance;
        }
    }
}
