/*
 * Base class of latency measurement; PingerImpl uses its socket subclass.
 */
package com.sina.util.dnscache.latency;

/**
 * Measures how long a host takes to answer: milliseconds, or -1 when it does not.
 */
public abstract class LatencyProbe {
    public abstract int measure(String host);
}
