/*
 * Maps the NetworkType utility's result for DnsCache's application context to a small integer,
 * which DnsUtils.getNetworkType reads. init rewrites the value each time it is called.
 */
package com.sina.util.dnscache.net.networktype;

import android.content.Context;

import com.sina.util.dnscache.DnsCache;
import com.ximalaya.ting.android.xmutil.NetworkType;

/**
 * The current network type: -1 not known yet, 0 none, 1 Wi-Fi, 2 2G, 3 3G or newer, 4 WAP.
 */
public final class NetworkTypeHelper {

    public static final class Current {
        /**
         * Volatile, so the value init writes on the broadcast thread is seen elsewhere; it stays
         * -1 until init first succeeds.
         */
        static volatile int type = -1;

        public static int getType() {
            return type;
        }
    }

    private NetworkTypeHelper() {
    }

    /** Reads the network type of the DNS cache's context. */
    public static void init() {
        Context context = DnsCache.appContext;
        // Without a context, the previous value is kept.
        if (context == null) {
            return;
        }
        switch (NetworkType.getNetType(context)) {
            case NETWORKTYPE_WIFI:
                Current.type = 1;
                break;
            case NETWORKTYPE_2G:
                Current.type = 2;
                break;
            case NETWORKTYPE_3G:
                Current.type = 3;
                break;
            case NETWORKTYPE_WAP:
                Current.type = 4;
                break;
            // Any other result, including no network, gives 0.
            default:
                Current.type = 0;
        }
    }
}
