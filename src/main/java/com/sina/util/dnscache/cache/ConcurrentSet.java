/*
 * The contract of the domain-keyed record store that CacheSettings in this package implements:
 * answers and IP lists go in through store and put, lookups use get and isValid, and update writes
 * a re-sorted record back.
 */
package com.sina.util.dnscache.cache;

import com.sina.util.dnscache.config.DomainInfo;
import com.sina.util.dnscache.config.ServerConfig;

import java.util.ArrayList;

/**
 * The DNS records, by domain, shared between threads.
 */
public interface ConcurrentSet {
    /** Keeps a server answer as the record of its domain. */
    void store(ServerConfig config);

    /** Adds the IPs of a comma-separated list to the record of domain. */
    void put(String ips, String domain);

    DomainInfo get(String domain);

    /** Whether the domain has a record that is not overdue. */
    boolean isValid(String domain);

    ArrayList<DomainInfo> getAll();

    /** Keeps a record again after its speed test, sorted by score. */
    void update(DomainInfo info);
}
