/*
 * One measurement per call; PingerImpl passes it to a socket probe.
 */
package com.sina.util.dnscache.speedtest;

/**
 * Speed test of one IP: the latency in milliseconds, negative on failure.
 */
public interface Pinger {
    int ping(String ip);
}
