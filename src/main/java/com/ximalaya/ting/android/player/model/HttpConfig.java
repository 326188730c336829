/*
 * Mutable settings that PlayerUtil reads for each connection; the timeouts are in milliseconds and
 * apply only when above zero.
 */
package com.ximalaya.ting.android.player.model;

/**
 * Proxy and timeouts for the player's HTTP connections.
 */
public class HttpConfig {
    public boolean useProxy;
    public String proxyHost;
    public int proxyPort;
    public int connectionTimeOut;
    public int readTimeOut;
}
