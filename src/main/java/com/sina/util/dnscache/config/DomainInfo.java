/*
 * A plain mutable record with public fields; the cache stores it, sorts it and marks it stale in
 * place.
 */
package com.sina.util.dnscache.config;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The IPs the HttpDNS server gave for a domain, best first, and when they were fetched; stale
 * once older than the overdue delay.
 */
public final class DomainInfo {
    public String domain;
    public long createdAt;
    public boolean stale;
    public CopyOnWriteArrayList<IpEntry> ipEntries = new CopyOnWriteArrayList<>();
}
