/*
 * Wraps a list of DnsHostEntry values, created as an empty ArrayList so callers can add to it
 * without a null check.
 */
package com.sina.util.dnscache.config;

import com.sina.util.dnscache.DnsHostEntry;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

public final class DomainList {

    public List<DnsHostEntry> domains;

    public DomainList() {
        AppMethodBeat.i(6564);
        domains = new ArrayList<>();
        AppMethodBeat.o(6564);
    }
}
