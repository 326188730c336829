/*
 * Holds the OkHttp clients and cache sizes used by the library, built through Builder or as one
 * lazily created instance from getInstance. The constructor takes a supplied OkHttpClient or
 * creates one with 15 s connect and 20 s read and write timeouts, then derives streamClient from
 * it with 60 s read and write timeouts.
 */
package com.ximalaya.ting.httpclient;

import android.content.Context;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public final class HttpClient {
    public final OkHttpClient client;
    final OkHttpClient streamClient;
    public final Context context;
    public final int memoryCacheSize;
    public final int diskCacheSize;
    private static HttpClient instance;

    public static final class Builder {
        public OkHttpClient client;
        Context context;
        int diskCacheSize;
        int memoryCacheSize;

        public Builder(Context context) {
            // 10485760 is 10 × 1024 × 1024 and 104857600 is 100 × 1024 × 1024; build copies both
            // into the HttpClient.
            this.memoryCacheSize = 10485760;
            this.diskCacheSize = 104857600;
            this.context = context;
        }

        public final HttpClient build() {
            AppMethodBeat.i(6322);
            HttpClient httpClient = new HttpClient(this);
            AppMethodBeat.o(6322);
            return httpClient;
        }
    }

    public HttpClient(Builder builder) {
        AppMethodBeat.i(6359);
        this.context = builder.context;
        if (builder.client == null) {
            this.client = new OkHttpClient.Builder().connectTimeout(15L, TimeUnit.SECONDS).readTimeout(20L, TimeUnit.SECONDS).writeTimeout(20L, TimeUnit.SECONDS).build();
            this.client.dispatcher().getMaxRequests();
            this.client.dispatcher().getMaxRequestsPerHost();
        } else {
            this.client = builder.client;
        }
        // newBuilder starts from the same client, so streamClient shares its connection pool and
        // dispatcher but allows longer reads and writes.
        this.streamClient = this.client.newBuilder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).writeTimeout(60, TimeUnit.SECONDS).build();
        this.memoryCacheSize = builder.memoryCacheSize;
        this.diskCacheSize = builder.diskCacheSize;
        AppMethodBeat.o(6359);
    }

    public static synchronized HttpClient getInstance(Context context) {
        HttpClient httpClient;
        synchronized (HttpClient.class) {
            AppMethodBeat.i(6360);
            // Only the first caller's context is used, reduced to its application context; later
            // calls return that same instance whatever context they pass.
            if (instance == null) {
                instance = new Builder(context.getApplicationContext()).build();
            }
            httpClient = instance;
            AppMethodBeat.o(6360);
        }
        return httpClient;
    }
}
