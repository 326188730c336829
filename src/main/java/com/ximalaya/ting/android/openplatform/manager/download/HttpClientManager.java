/*
 * Holds one OkHttpClient for downloads, built once when the class loads and returned by
 * getInstance. The constructor builds the client in three passes, each starting from the previous
 * client's settings. The passes add a custom DNS resolver, then a proxy from the free-flow service
 * config, then an HTTP DNS interceptor that rewrites hosts through FreeFlowServiceUtil and is
 * given a PlayRequestInterceptor.
 */
package com.ximalaya.ting.android.openplatform.manager.download;

import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.opensdk.httputil.Config;
import com.ximalaya.ting.android.opensdk.httputil.HttpDNSInterceptor;
import com.ximalaya.ting.android.opensdk.httputil.PlayRequestInterceptor;
import com.ximalaya.ting.android.opensdk.httputil.XmDns;
import com.ximalaya.ting.android.opensdk.httputil.util.freeflow.FreeFlowServiceUtil;
import com.ximalaya.ting.android.routeservice.service.http.HttpService;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import okhttp3.OkHttpClient;

public final class HttpClientManager {

    private static HttpClientManager instance;
    OkHttpClient httpClient;
    private HttpService.Marker freeFlowHandler;

    public static HttpClientManager getInstance() {
        return instance;
    }

    static {
        AppMethodBeat.i(40050);
        instance = new HttpClientManager();
        AppMethodBeat.o(40050);
    }

    private HttpClientManager() {
        AppMethodBeat.i(40049);
        freeFlowHandler = new HttpService.Marker() {
        };
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.dns(new XmDns(10000L));
        httpClient = builder.build();
        HttpService freeFlowService = FreeFlowServiceUtil.getFreeFlowService();
        // config stays null when no free-flow service is available, and it is passed on to the
        // proxy setup as null.
        Config config = null;
        if (freeFlowService != null) {
            config = freeFlowService.getConfig();
        }

        builder = httpClient.newBuilder();

        FreeFlowServiceUtil.updateProxyToBuilder(OpenPlatform.getApplication(), config, builder,
                false);

        httpClient = builder.build();


        HttpDNSInterceptor interceptor = new HttpDNSInterceptor(OpenPlatform.getApplication());
        interceptor.setRequestHandler(new HttpDNSInterceptor.IRequestHandler() {
            @Override
            public String onRequestHandler(String url) {
                AppMethodBeat.i(40038);
                String s = FreeFlowServiceUtil.replaceUrlHostOnUseKingCard(OpenPlatform.getApplication(),
                        url);
                AppMethodBeat.o(40038);
                return s;
            }
        });

        interceptor.setRequestInterceptor(new PlayRequestInterceptor());

        // The interceptor is added last, on top of the proxy-configured client, so it applies to
        // every request made through this client.
        httpClient = httpClient.newBuilder().addInterceptor(interceptor).build();
        AppMethodBeat.o(40049);
    }



}
