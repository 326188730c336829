/*
 * Static volatile settings with defaults, so a value written on one thread is seen by readers on
 * others.
 */
package com.sina.util.dnscache.httpdns;

/**
 * Settings of the HttpDNS lookups, set from the server's config: whether the speed test runs, the
 * speed-test timer period, how many addresses a host resolves to in all, and how many of a group's
 * own IPs are among them.
 */
public final class DnsConstants {
    public static volatile boolean speedTestEnabled = false;
    /**
     * Defaults to one hour (3,600,000 ms).
     */
    public static volatile long intervalMillis = 60 * 60 * 1000;
    public static volatile int maxIps = 3;
    public static volatile int maxHostIps = 1;

    private DnsConstants() {
    }
}
