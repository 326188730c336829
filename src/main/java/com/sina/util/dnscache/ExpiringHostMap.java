/*
 * Records when each host was stored and reports whether that record is still within expireMillis,
 * which starts at five minutes (300000 ms) and can be replaced from config.
 */
package com.sina.util.dnscache;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.concurrent.ConcurrentHashMap;

public final class ExpiringHostMap {
    private ConcurrentHashMap<String, Long> timestamps;
    long expireMillis;

    public ExpiringHostMap() {
        AppMethodBeat.i(6511);
        timestamps = new ConcurrentHashMap<>();
        expireMillis = 5 * 60 * 1000;
        AppMethodBeat.o(6511);
    }

    public final synchronized void recordHost(String localHost, Long timestamp) {
        AppMethodBeat.i(6512);
        timestamps.put(localHost, timestamp);
        AppMethodBeat.o(6512);
    }

    /**
     * Stale entries are removed on lookup, so a host counts as fresh again only after a new
     * recordHost. With 300000 ms, a host recorded 299999 ms ago is fresh and one recorded 300000
     * ms ago is not. A null or empty host is never fresh.
     */
    public final synchronized boolean isFresh(String localHost) {
        AppMethodBeat.i(6513);
        if (TextUtils.isEmpty(localHost)) {
            AppMethodBeat.o(6513);
            return false;
        }

        if (timestamps.containsKey(localHost)) {
            Long timestamp = timestamps.get(localHost);
            if (System.currentTimeMillis() - timestamp < expireMillis) {
                AppMethodBeat.o(6513);
                return true;
            }
            timestamps.remove(localHost);
            AppMethodBeat.o(6513);
            return false;
        }
        AppMethodBeat.o(6513);
        return false;
    }
}
