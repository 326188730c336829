/*
 * Connects the app's HTTP code to the free-flow HttpService looked up through the route service's
 * ServiceManager, and to the proxy settings held in a Config. proxyOf is the single place that
 * turns a Config into a java.net.Proxy. Both the OkHttp builder path and the HttpURLConnection
 * path go through it, so a given Config gets the same proxy decision in either.
 * replaceUrlHostOnUseKingCard asks the registered service whether free flow is on and, if it is,
 * downgrades https URLs. Nothing is cached here: every call reads the service and the Config
 * afresh.
 */
package com.ximalaya.ting.android.opensdk.httputil.util.freeflow;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.httputil.Config;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.http.HttpService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;

import okhttp3.OkHttpClient;

/**
 * Free flow (carrier zero-rated traffic): the HttpService registered with the route service, and
 * the proxy of its Config applied to connections and OkHttp builders.
 */
public class FreeFlowServiceUtil {

    /** The registered HttpService, or null when none is registered. */
    public static HttpService getFreeFlowService() {
        return ServiceManager.Holder.getInstance().getService(HttpService.class);
    }

    /**
     * Yields a proxy only when all four checks pass. A null config, useProxy false, a null or
     * empty host, or a port of zero or below all mean a direct connection; for example, host "h"
     * with port 0 gives null.
     */
    private static Proxy proxyOf(Config config) {
        if (config != null && config.useProxy && !TextUtils.isEmpty(config.proxyHost) && config.proxyPort > 0) {
            // createUnresolved does no DNS lookup here, so the host name is left to be resolved
            // when the connection is made.
            return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(config.proxyHost, config.proxyPort));
        }
        return null;
    }

    /**
     * Sets the config's proxy on the builder; with forceNoProxy, or a config without proxy, the
     * builder is set to connect directly.
     */
    public static void updateProxyToBuilder(Context context, Config config, OkHttpClient.Builder builder, boolean forceNoProxy) {
        if (builder == null) {
            return;
        }
        // forceNoProxy overrides any proxy the config holds.
        Proxy proxy = forceNoProxy ? null : proxyOf(config);
        // Passing Proxy.NO_PROXY rather than null makes OkHttp connect directly instead of falling
        // back to its ProxySelector, so a builder that was given a proxy earlier is reset.
        builder.proxy(proxy == null ? Proxy.NO_PROXY : proxy);
    }

    /** Opens a connection through the config's proxy (if any) and lets the customizer set it up. */
    public static HttpURLConnection getHttpURLConnection(Config config, String url, String method,
                                                         HttpService.ConnectionCustomizer customizer) throws IOException {
        Proxy proxy = proxyOf(config);
        URL target = new URL(url);
        // Without a proxy, openConnection() follows the platform's default proxy settings; with
        // one, every request on this connection goes through it.
        HttpURLConnection connection = (HttpURLConnection) (proxy == null ? target.openConnection() : target.openConnection(proxy));
        // The method must be set before the connection opens. An unknown method name throws
        // ProtocolException, and a malformed url throws in new URL; both are IOExceptions passed
        // to the caller.
        connection.setRequestMethod(method);
        // The customizer runs after the method is set and before the caller connects, so it can
        // still add headers or timeouts.
        if (customizer != null) {
            customizer.setHttpUrlConnectAttributes(connection);
        }
        return connection;
    }

    /**
     * While free flow is in use its proxy carries plain http only, so an https URL becomes http;
     * otherwise the URL is returned unchanged.
     */
    public static String replaceUrlHostOnUseKingCard(Context context, String url) {
        if (TextUtils.isEmpty(url) || !url.startsWith("https://")) {
            return url;
        }
        HttpService service = getFreeFlowService();
        if (service != null && service.isUsingFreeFlow()) {
            return "http://" + url.substring("https://".length());
        }
        return url;
    }
}
