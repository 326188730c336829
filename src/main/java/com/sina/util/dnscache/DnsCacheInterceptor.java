/*
 * An OkHttp interceptor that, when DnsCache is enabled, rewrites each request to the resolved
 * entries for its URL and tries them in order, then falls back to the original URL. tryIdcs
 * reports back through a two-slot Throwable array: slot 0 holds the last exception from a call,
 * and slot 1 marks that nothing was resolved. intercept reads those slots to choose between
 * sending the request unchanged, returning the response, or throwing an IOException that names the
 * URL.
 */
package com.sina.util.dnscache;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class DnsCacheInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        AppMethodBeat.i(6569);
        // e[0] gets the latest exception from chain.proceed; e[1] is set only when resolution gave
        // no entries.
        Throwable[] e = new Throwable[2];
        e[0] = null;
        e[1] = null;
        Request request = chain.request();
        HttpUrl url = request.url();
        String originUrl = url.toString();
        String originHost = url.host();
        Response response = null;

        if (DnsCache.getInstance().isEnabled()) {
            response = tryIdcs(originUrl, chain, request, originHost, e);
            // No resolved entries: send the request unchanged
            if (e[1] != null) {
                try {
                    return chain.proceed(request.newBuilder().url(url).build());
                } finally {
                    AppMethodBeat.o(6569);
                }
            }

            // A null response here means the fallback call threw or returned null; the IOException
            // carries the last exception's text when there is one.
            if (response == null) {
                if (e[0] != null) {
                    IOException ee = new IOException(e[0].toString() + "  URL:" + originUrl);
                    AppMethodBeat.o(6569);
                    throw ee;
                } else {
                    IOException ee = new IOException("application interceptor returned null" + "  URL:" + originUrl);
                    AppMethodBeat.o(6569);
                    throw ee;
                }
            }
            AppMethodBeat.o(6569);
            return response;
        } else {
            try {
                return chain.proceed(request.newBuilder().url(url).build());
            } finally {
                if (response != null) {
                    try {
                        response.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                AppMethodBeat.o(6569);
            }
        }
    }

    /**
     * Each entry's url replaces the request URL and its hostHeader becomes the Host header. The
     * first call that completes is returned whether its status succeeded or not. A failed status
     * or an exception records the entry's domain through storeDomainIps with the current time and
     * the original host. An exception moves on to the next entry, so the original URL is tried
     * only after every entry threw.
     */
    private static Response tryIdcs(String originUrl, Interceptor.Chain chain, Request request, String originHost, Throwable[] errorHolder) {
        AppMethodBeat.i(6570);
        Response ret = null;
        DnsCache dnsCache = DnsCache.getInstance();
        List<DnsHostEntry> entries = dnsCache.resolveHost(originUrl).domains;
        if (!(entries != null && entries.size() > 0)) {
            errorHolder[1] = new Exception("idc_is_null");
            AppMethodBeat.o(6570);
            return null;
        }
        int c = 0;
        for (DnsHostEntry entry : entries) {
            c++;
            try {
                Request.Builder pre = request.newBuilder();
                pre.url(entry.url);
                pre.header("Host", entry.hostHeader);
                // Marks every attempt after the first as a retry
                if (c > 1) {
                    pre.header("xi-re", "true");
                }
                ret = chain.proceed(pre.build());
            } catch (Throwable e) {
                errorHolder[0] = e;
                dnsCache.storeDomainIps(entry.domain, System.currentTimeMillis(), originHost);
            }
            if (ret != null) {
                if (ret.isSuccessful()) {
                    AppMethodBeat.o(6570);
                    return ret;
                } else {
                    dnsCache.storeDomainIps(entry.domain, System.currentTimeMillis(), originHost);
                    AppMethodBeat.o(6570);
                    return ret;
                }
            }
        }
        // Every entry failed: fall back to the original URL
        try {
            Request.Builder pre = request.newBuilder();
            pre.url(originUrl);
            pre.header("Host", originHost);
            ret = chain.proceed(pre.build());
        } catch (Throwable e) {
            errorHolder[0] = e;
        }
        AppMethodBeat.o(6570);
        return ret;
    }
}
