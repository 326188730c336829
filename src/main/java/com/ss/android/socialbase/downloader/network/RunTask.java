/*
 * Timeout fallback for one DNS lookup. DnsLookupTask posts it on DnsManager's timeout handler with
 * a 2000 ms delay and removes it with removeCallbacks after the resolvers return. If it fires
 * first, it passes the cache entry's addresses to the callback, or null when no entry existed for
 * the host.
 */
package com.ss.android.socialbase.downloader.network;

import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Dns解析超时时，用缓存的结果回调
 */
class RunTask implements Runnable {
    private static final JoinPoint.StaticPart RUN_JOIN_POINT;
    final DnsManager manager;
    final DnsManager.DnsCallback callback;
    final String url;
    final DnsManager.DnsCacheEntry cacheEntry;

    static {
        AppMethodBeat.i(21798);
        Factory factory = new Factory("DownloadDnsManager.java", RunTask.class);
        RUN_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "run", "com.ss.android.socialbase.downloader.network.c$2", "", "", "", "void"), 86);
        AppMethodBeat.o(21798);
    }

    RunTask(DnsManager dnsManager, DnsManager.DnsCallback dnsCallback, String str, DnsManager.DnsCacheEntry dnsCacheEntry) {
        this.manager = dnsManager;
        this.callback = dnsCallback;
        this.url = str;
        this.cacheEntry = dnsCacheEntry;
    }

    @Override
    public void run() {
        AppMethodBeat.i(21797);
        JoinPoint joinPoint = Factory.makeJP(RUN_JOIN_POINT, this, this);
        try {
            CallLocationRecorder.reset();
            CallLocationRecorder.recordRun(joinPoint);
            if (this.callback != null) {
                // cacheEntry is the object read before the lookup began. Because cacheDnsResult
                // updates an existing entry in place, this may show newer addresses; a host with
                // no entry always yields null.
                this.callback.onResolved(this.url, this.cacheEntry == null ? null : this.cacheEntry.addresses);
            }
        } finally {
            CallLocationRecorder.reset();
            AppMethodBeat.o(21797);
        }
    }
}
