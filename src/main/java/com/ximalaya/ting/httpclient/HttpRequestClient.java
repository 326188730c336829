/*
 * One shared instance, reached through getInstance. init stores the HttpClient that the inherited
 * execute and enqueue use, and url starts a RequestCall.Builder bound to this dispatcher.
 */
package com.ximalaya.ting.httpclient;

/**
 * The app-wide request facade: init with an HttpClient once, then
 * url(..).headers(..).params(..).body(..).scheduler(..) and get/post (async) or execute (waits).
 */
public final class HttpRequestClient extends Dispatcher {

    private static final HttpRequestClient instance = new HttpRequestClient();

    private HttpRequestClient() {
    }

    public static HttpRequestClient getInstance() {
        return instance;
    }

    public void init(HttpClient client) {
        this.httpClient = client;
    }

    public RequestCall.Builder url(String url) {
        return new RequestCall.Builder<>(this).url(url);
    }
}
