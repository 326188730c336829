/*
 * A single write operation; DnsStorageFactory supplies the shared implementation.
 */
package com.sina.util.dnscache.storage;

import com.sina.util.dnscache.config.DomainInfo;

/**
 * Keeps DNS records (with their speed-test results) beyond the process.
 */
public interface DnsStorage {
    void save(DomainInfo info);
}
