/*
 * Interface the player reports request events through, with every value passed as a string,
 * timestamps included. The two HTTP DNS methods share one argument list: url, result, seq, host,
 * user agent, timestamp and error info.
 */
package com.ximalaya.ting.android.player.xdcs;

/**
 * Collects the player's HTTP DNS and normal request events for the XDCS statistics server.
 */
public interface IStatToServer {
    void addHttpDnsEvent(String url, String result, String seq, String host, String ua, String ts, String errorInfo);

    void addEndHttpDnsRequest(String url, String result, String seq, String host, String ua, String ts, String errorInfo);

    void statNormalRequest(String url, String ua, String ts, String errorInfo);

    void endAllHttpDnsRequest();
}
