/*
 * One resolved target for a request: the URL to call, the IP it was built from, the Host header to
 * send and the domain recorded when a call fails. create works out the header from the host;
 * createList takes it from the caller.
 */
package com.sina.util.dnscache;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

public final class DnsHostEntry {
    public String url = null;
    public String ip = "";
    public String hostHeader = "";
    public String domain = null;

    public static DnsHostEntry create(String host, String scheme, String ip) {
        AppMethodBeat.i(6482);
        String urlTailer;
        if (DnsUtils.isIpv6(host)) {
            // IPv6 literals are bracketed inside the URL only
            urlTailer = DnsUtils.buildUrl(scheme, ip, "[" + host + "]");
        } else {
            urlTailer = DnsUtils.buildUrl(scheme, ip, host);
        }
        DnsHostEntry entry = new DnsHostEntry(host, urlTailer, ip);
        AppMethodBeat.o(6482);
        return entry;
    }

    /**
     * Builds one entry per host string, all sharing scheme, ip and headerHost; an empty host list
     * gives an empty result.
     */
    public static List<DnsHostEntry> createList(List<String> host, String scheme, String ip, String headerHost) {
        AppMethodBeat.i(6483);
        List<DnsHostEntry> entries = new ArrayList<>();
        for (int i = 0; i < host.size(); i++) {
            String url = host.get(i);
            String urlTailer;
            if (DnsUtils.isIpv6(url)) {
                urlTailer = DnsUtils.buildUrl(scheme, ip, "[" + url + "]");
            } else {
                urlTailer = DnsUtils.buildUrl(scheme, ip, url);
            }
            DnsHostEntry entry = new DnsHostEntry(url, urlTailer, ip, headerHost);
            entries.add(entry);
        }
        AppMethodBeat.o(6483);
        return entries;
    }

    /**
     * When host is an IPv4 or IPv6 literal the Host header is set to ip instead; a name such as
     * "example.com" is used as the header unchanged.
     */
    public DnsHostEntry(String host, String url, String ip) {
        AppMethodBeat.i(6484);
        this.url = url;
        this.ip = ip;
        domain = host;
        if (DnsUtils.isIpAddress(host) || DnsUtils.isIpv6(host)) {
            hostHeader = ip;
        } else {
            hostHeader = host;
        }
        AppMethodBeat.o(6484);
    }

    private DnsHostEntry(String host, String url, String ip, String headerHost) {
        this.url = url;
        this.ip = ip;
        domain = host;
        hostHeader = headerHost;
    }
}
