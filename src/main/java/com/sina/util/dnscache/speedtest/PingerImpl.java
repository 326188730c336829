/*
 * Each instance owns one socket probe and passes every ping straight to it.
 */
package com.sina.util.dnscache.speedtest;

import com.sina.util.dnscache.latency.LatencyProbe;
import com.sina.util.dnscache.latency.SocketLatencyProbe;

/**
 * Pings an IP with the socket probe. pingInterval is the least time between two speed-test runs
 * (the config's scheduleSpeedInterval).
 */
public class PingerImpl implements Pinger {
    /**
     * One hour by default; a plain static field, not volatile.
     */
    public static long pingInterval = 60 * 60 * 1000;

    private final LatencyProbe probe = new SocketLatencyProbe();

    @Override
    public int ping(String ip) {
        return probe.measure(ip);
    }
}
