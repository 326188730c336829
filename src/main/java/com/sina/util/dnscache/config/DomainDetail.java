/*
 * Describes how one domain is resolved: several string settings that start null, an ipv6 int that
 * starts at 0, a list of IdcGroup entries, and a map from string to integer. toString prints all
 * of these on one line.
 */
package com.sina.util.dnscache.config;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DomainDetail {
    public String rtt;
    public String mode;
    public String cname;
    public String protocol;
    public List<IdcGroup> idcGroup;
    public int ipv6;
    public Map<String, Integer> dnsProviderList;

    public DomainDetail() {
        AppMethodBeat.i(6531);
        // A copy-on-write list lets one thread iterate while another adds entries, at the cost of
        // copying the whole array on every write.
        idcGroup = new CopyOnWriteArrayList<IdcGroup>();
        dnsProviderList = new HashMap<>();
        AppMethodBeat.o(6531);
    }

    @Override
    public final String toString() {
        AppMethodBeat.i(6532);
        String str = "DomainDetail{" +
                "RTT='" + rtt + '\'' +
                ", M='" + mode + '\'' +
                ", N='" + cname + '\'' +
                ", PROTOCOL='" + protocol + '\'' +
                ", IDC_GROUP=" + idcGroup +
                ", IPV6=" + ipv6 +
                ", DNS_PROVIDER_LIST=" + dnsProviderList +
                '}';
        AppMethodBeat.o(6532);
        return str;
    }
}
