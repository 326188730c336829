/*
 * One shared instance holding the freshness window that cache records are checked against.
 */
package com.sina.util.dnscache.cache;

/**
 * How long a fetched record stays fresh (config ipOverdueDelay, ms).
 */
public final class OverdueConfig {
    private static final OverdueConfig INSTANCE = new OverdueConfig();

    /**
     * Defaults to one hour.
     */
    public volatile long ipOverdueDelay = 60 * 60 * 1000;

    public static OverdueConfig getInstance() {
        return INSTANCE;
    }
}
