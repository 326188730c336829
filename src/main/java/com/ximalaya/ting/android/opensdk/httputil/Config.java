/*
 * BaseCall reads these fields when setHttpConfig is called, so a later change to a field takes
 * effect only after another such call.
 */
package com.ximalaya.ting.android.opensdk.httputil;

/**
 * HTTP settings handed to BaseCall: the proxy to use (free flow) and the timeouts in ms.
 */
public class Config {
    public boolean useProxy;
    public String proxyHost;
    public int proxyPort;
    public int connectionTimeOut = BaseCall.DEFAULT_TIMEOUT;
    public int readTimeOut = BaseCall.DEFAULT_TIMEOUT;
    public int writeTimeOut = BaseCall.DEFAULT_TIMEOUT;
}
