package com.ximalaya.ting.android.xmplaysdk.video;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * A connection factory used by the proxy to open HttpURLConnections.
 */
public interface ConnectionFactory {
    /**
     * Open a connection for the url.
     *
     * @param url The resource to fetch.
     * @return The HttpURLConnection to use to fetch the url.
     */
    HttpURLConnection openConnection(String url) throws IOException;
}
