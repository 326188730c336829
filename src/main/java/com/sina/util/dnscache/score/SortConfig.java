/*
 * Off by default; CacheSettings.update reads it before each write.
 */
package com.sina.util.dnscache.score;

/**
 * Whether a domain's IPs are sorted by score (config isSort).
 */
public final class SortConfig {
    public static volatile boolean sortEnabled;

    private SortConfig() {
    }
}
