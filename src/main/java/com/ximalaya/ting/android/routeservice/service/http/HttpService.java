/*
 * Service contract for HTTP access: configuration, an OkHttp client and its builder, raw
 * HttpURLConnection opening, and flags for caching, logging, debug mode and free-flow use.
 */
package com.ximalaya.ting.android.routeservice.service.http;

import com.ximalaya.ting.android.opensdk.httputil.Config;
import com.ximalaya.ting.android.routeservice.base.IService;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.OkHttpClient;

public interface HttpService extends IService {

    /**
     * Hook that receives a connection so attributes can be set on it.
     */
    interface ConnectionCustomizer {
        void setHttpUrlConnectAttributes(HttpURLConnection connection);
    }

    Config getConfig();

    OkHttpClient.Builder getBuilder();

    HttpURLConnection openConnection() throws IOException;

    OkHttpClient getClient();

    boolean isCacheEnabled();

    boolean isLogEnabled();

    String getUserAgent();

    boolean isDebug();

    boolean isUsingFreeFlow();

    interface Marker {
    }
}
