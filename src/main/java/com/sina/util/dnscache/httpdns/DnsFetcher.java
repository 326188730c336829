/*
 * The contract of a single blocking lookup; DnsFetcherImpl returns null when no server gives a
 * usable answer.
 */
package com.sina.util.dnscache.httpdns;

import com.sina.util.dnscache.config.ServerConfig;

/**
 * Asks the HttpDNS server for the IPs of a domain (host: the host the request was for).
 */
public interface DnsFetcher {
    ServerConfig fetch(String domain, String host) throws Exception;
}
