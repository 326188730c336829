/*
 * Performs one DNS lookup for the host of a URL on the DNS work looper and hands the addresses to
 * a DnsCallback. A cache entry younger than dns_expire_min minutes is returned at once. Otherwise
 * a RunTask is armed on the manager's timeout handler for 2000 ms. The host resolver is tried when
 * use_host_dns is 1, then the default resolver if that gave nothing. A non-empty result is cached.
 * When both resolvers give nothing, the stale entry's addresses, or null, go to the callback.
 */
package com.ss.android.socialbase.downloader.network;

import android.net.Uri;

import com.ss.android.socialbase.downloader.downloader.DownloadExecutors;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.net.InetAddress;
import java.util.List;

class DnsLookupTask implements Runnable {
    private static final JoinPoint.StaticPart RUN_JOIN_POINT;
    final DnsManager manager;
    final String url;
    final DnsManager.DnsCallback callback;
    /**
     * Always 2000 ms, set in the constructor; it is the delay before the RunTask fallback fires.
     */
    final long timeoutMillis;

    static {
        AppMethodBeat.i(22230);
        Factory factory = new Factory("DownloadDnsManager.java", DnsLookupTask.class);
        RUN_JOIN_POINT = factory.makeSJP("method-execution",
                factory.makeMethodSig("1", "run", "com.ss.android.socialbase.downloader.network.c$1", "", "", "", "void"), 56);
        AppMethodBeat.o(22230);
    }

    DnsLookupTask(DnsManager dnsManager, String str, DnsManager.DnsCallback dnsCallback) {
        this.manager = dnsManager;
        this.url = str;
        this.callback = dnsCallback;
        this.timeoutMillis = 2000;
    }

    @Override
    public void run() {
        AppMethodBeat.i(22229);
        JoinPoint joinPoint = Factory.makeJP(RUN_JOIN_POINT, this, this);
        try {
            CallLocationRecorder.reset();
            CallLocationRecorder.recordRun(joinPoint);
            AppMethodBeat.i(20669);
            try {
                String host = Uri.parse(this.url).getHost();
                DnsManager.DnsCacheEntry dnsCacheEntry;
                // Same monitor that cacheDnsResult holds while writing, so the entry read here is
                // never half-updated.
                synchronized (this.manager.dnsCache) {
                    dnsCacheEntry = (DnsManager.DnsCacheEntry) this.manager.dnsCache.get(host);
                }
                //如果之前记录了,就不需要重新设置新的dns
                if (dnsCacheEntry != null && System.currentTimeMillis() - dnsCacheEntry.updateTime < DownloadSettings.obtainGlobal().optInt("dns_expire_min", 10) * 60 * 1000) {
                    if (this.callback != null) {
                        this.callback.onResolved(this.url, dnsCacheEntry.addresses);
                    }
                    AppMethodBeat.o(20669);
                    return;
                }
                // Captures the entry read above, so the fallback reports the stale addresses, or
                // null when the host was never cached.
                RunTask runTask = new RunTask(this.manager, this.callback, this.url, dnsCacheEntry);
                // Armed before the lookups because they may block; the timeout handler runs on
                // another looper, so it can fire while this thread waits.
                this.manager.timeoutHandler.postDelayed(runTask, this.timeoutMillis);
                List<InetAddress> list = null;
                // Defaults to 1; any other value skips the host resolver and goes straight to the
                // default one.
                if (DownloadSettings.obtainGlobal().optInt("use_host_dns", 1) == 1) {
                    DnsResolver hostResolver = DownloadExecutors.getHostDnsResolver();
                    if (hostResolver != null) {
                        try {
                            list = hostResolver.lookup(host);
                        } catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                }
                // Also covers a host resolver that threw, because list is then still null.
                if (list == null || list.isEmpty()) {
                    DnsResolver defaultResolver = DownloadExecutors.getDefaultDnsResolver();
                    try {
                        list = defaultResolver.lookup(host);
                    } catch (Throwable th2) {
                        th2.printStackTrace();
                    }
                }
                if (list != null && !list.isEmpty()) {
                    this.manager.cacheDnsResult(host, list);
                } else if (dnsCacheEntry != null) {
                    list = dnsCacheEntry.addresses;
                }
                // This cancels the fallback only if it has not run yet. If the lookups took longer
                // than 2000 ms, RunTask has already called back, and the call below is a second
                // delivery.
                this.manager.timeoutHandler.removeCallbacks(runTask);
                if (this.callback != null) {
                    this.callback.onResolved(this.url, list);
                }
            } catch (Throwable th3) {
                th3.printStackTrace();
            }
            AppMethodBeat.o(20669);
        } finally {
            CallLocationRecorder.reset();
            AppMethodBeat.o(22229);
        }
    }
}
