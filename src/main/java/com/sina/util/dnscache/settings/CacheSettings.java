/*
 * Static volatile fields that other classes read at the moment of use, so a change applies to the
 * next lookup.
 */
package com.sina.util.dnscache.settings;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Switches and servers of the DNS cache as the server's config sets them: the own HttpDNS servers
 * (customServers, used while enabled), DNSPod/UDP DNS switches, error-event logging, retries.
 */
public final class CacheSettings {
    /**
     * One retry per request by default.
     */
    public static volatile int retryCountPerRequest = 1;
    public static volatile int loseConInitDur;
    public static volatile boolean errorLogSwitch = true;
    public static volatile boolean enabled;
    public static volatile boolean dnspodEnabled;
    public static volatile boolean udpdnsEnabled;
    public static volatile String dnspodServerApi;
    public static volatile String callback;
    /**
     * A CopyOnWriteArrayList, so DnsFetcherImpl can loop over it while the list is being changed.
     */
    public static final List<String> customServers = new CopyOnWriteArrayList<>();

    private CacheSettings() {
    }
}
