/*
 * A plain mutable holder that the cache carries over between server answers and scores from its
 * string fields.
 */
package com.sina.util.dnscache.config;

/**
 * One IP of a domain with its speed-test record. Counters and times are decimal strings;
 * pingResult is the last latency in ms ("9999" after a failed ping, null before any); priority is
 * 1 for the server's primary IPs and 0 for its backup IPs.
 */
public final class IpEntry {
    public String ip;
    /**
     * The default is "0", so IPs added from a plain list rank as backups.
     */
    public String priority = "0";
    public String pingResult;
    public String successCount = "0";
    public String failCount = "0";
    public String lastSuccessTime = "0";
    public String lastFailTime = "0";
}
