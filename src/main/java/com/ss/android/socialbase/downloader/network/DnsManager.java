/*
 * Resolves host names off the caller's thread and keeps recent answers in a bounded cache keyed by
 * host. resolve() posts a DnsLookupTask to a handler on the DNS work looper. That task reads and
 * writes dnsCache and schedules a timeout fallback on timeoutHandler, which runs on the
 * DownloadWatchDog looper. Every dnsCache access shown synchronizes on the cache object itself.
 */
package com.ss.android.socialbase.downloader.network;

import android.os.Handler;

import com.ss.android.socialbase.downloader.ipc.BoundedCache;
import com.ss.android.socialbase.downloader.network.worker.DnsWorkLooper;
import com.ss.android.socialbase.downloader.task.DownloadWatchDog;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.net.InetAddress;
import java.util.List;

public final class DnsManager {
    /**
     * Package-private so DnsLookupTask can read it; it is guarded by its own monitor.
     */
    final BoundedCache<String, DnsCacheEntry> dnsCache;
    private final Handler lookupHandler;
    /**
     * Runs on a different looper from lookupHandler, so a timeout fallback can fire while a lookup
     * is blocked.
     */
    final Handler timeoutHandler;

    public interface DnsCallback {
        void onResolved(String str, List<InetAddress> list);
    }

    static final class DnsCacheEntry {
        List<InetAddress> addresses;
        /**
         * Wall-clock time from System.currentTimeMillis() of the last successful store, compared
         * against dns_expire_min.
         */
        long updateTime;

        private DnsCacheEntry() {
        }
    }

    /**
     * The instance is built when the holder class loads, which happens on the first getInstance()
     * call.
     */
    public static final class DnsManagerHolder {
        // Holder 模式的单例
        private static final DnsManager INSTANCE;

        static {
            AppMethodBeat.i(18396);
            INSTANCE = new DnsManager();
            AppMethodBeat.o(18396);
        }

        public static DnsManager getInstance() {
            return INSTANCE;
        }
    }

    private DnsManager() {
        AppMethodBeat.i(20666);
        this.dnsCache = new BoundedCache<>(4, 16, false);
        this.lookupHandler = new Handler(DnsWorkLooper.getLooper());
        this.timeoutHandler = new Handler(DownloadWatchDog.getLooper());
        AppMethodBeat.o(20666);
    }

    public final void resolve(String str, DnsCallback callback) {
        AppMethodBeat.i(20667);
        // Returns at once; the callback runs later on the lookup thread, or on the timeout looper
        // if the fallback fires.
        this.lookupHandler.post(new DnsLookupTask(this, str, callback));
        AppMethodBeat.o(20667);
    }

    /**
     * 缓存Dns请求结果
     */
    void cacheDnsResult(String str, List<InetAddress> list) {
        AppMethodBeat.i(20668);
        synchronized (this.dnsCache) {
            try {
                DnsCacheEntry dnsCacheEntry = (DnsCacheEntry) this.dnsCache.get(str);
                // An existing entry is updated in place, so a RunTask holding that entry also sees
                // the new addresses.
                if (dnsCacheEntry == null) {
                    dnsCacheEntry = new DnsCacheEntry();
                    this.dnsCache.put(str, dnsCacheEntry);
                }
                dnsCacheEntry.addresses = list;
                dnsCacheEntry.updateTime = System.currentTimeMillis();
            } finally {
                AppMethodBeat.o(20668);
            }
        }
    }
}
