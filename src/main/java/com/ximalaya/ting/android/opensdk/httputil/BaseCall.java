/*
 * A lazily created singleton holds one fully configured base client and derives two clients from
 * it each time the Config changes: one pinned to Proxy.NO_PROXY and one that adds the Config's
 * HTTP proxy. Because both come from mBaseClient.newBuilder(), they keep its interceptors. Each
 * request picks its client by URL and free-flow state, may get a per-request timeout, and has its
 * result passed through deliver, which chooses between onResponse and onFailure and closes
 * whatever the callback does not take.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.httputil.util.freeflow.FreeFlowServiceUtil;
import com.ximalaya.ting.android.routeservice.service.http.HttpService;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK's HTTP client: one OkHttp client that follows the proxy of the current Config (free
 * flow) and one that never uses a proxy, both sharing connection pool and dispatcher; requests run
 * synchronously or asynchronously with an optional timeout.
 */
public class BaseCall {

    /** Connect/read/write timeout in ms used when a request gives none. */
    public static final int DEFAULT_TIMEOUT = 30 * 1000;

    /** Error code reported when a request fails without an HTTP status. */
    public static final int ERROR_CODE_DEFALUT = 603;

    private static volatile BaseCall sInstance;

    private final OkHttpClient mBaseClient;
    /**
     * Volatile so a thread that reads the clients after setHttpConfig sees the newly built ones
     * without taking the lock.
     */
    private volatile OkHttpClient mOkHttpClient;
    private volatile OkHttpClient mOkHttpClientNotProxy;
    private volatile Config mConfig;

    private BaseCall() {
        // The addInterceptor ones run once per call in the listed order, while XNetWorkInterceptor
        // runs for each network request, redirects and retries included.
        mBaseClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
                .addInterceptor(new XWebNetWorkInterceptor())
                .addInterceptor(new HttpDNSInterceptorProxy())
                .addInterceptor(new NetExceptionHandlerInterceptor())
                .addNetworkInterceptor(new XNetWorkInterceptor())
                .build();
        // Builds the default pair right away, so getOkHttpClient never returns null, even before
        // setHttpConfig is called.
        buildClients(null);
    }

    public static BaseCall getInstanse() {
        if (sInstance == null) {
            synchronized (BaseCall.class) {
                if (sInstance == null) {
                    sInstance = new BaseCall();
                }
            }
        }
        return sInstance;
    }

    /** Applies the proxy and timeouts of the config (null: no proxy, default timeouts). */
    public synchronized void setHttpConfig(Config config) {
        mConfig = config;
        // Synchronized so two concurrent config changes cannot interleave their rebuilds.
        buildClients(config);
    }

    public Config getHttpConfig() {
        return mConfig;
    }

    private void buildClients(Config config) {
        OkHttpClient.Builder builder = mBaseClient.newBuilder();
        if (config != null) {
            // A timeout of 0 or less keeps the base client's 30 s default instead of meaning no
            // timeout.
            if (config.connectionTimeOut > 0) {
                builder.connectTimeout(config.connectionTimeOut, TimeUnit.MILLISECONDS);
            }
            if (config.readTimeOut > 0) {
                builder.readTimeout(config.readTimeOut, TimeUnit.MILLISECONDS);
            }
            if (config.writeTimeOut > 0) {
                builder.writeTimeout(config.writeTimeOut, TimeUnit.MILLISECONDS);
            }
        }
        // Pinning Proxy.NO_PROXY makes this client ignore any system proxy as well; the proxy
        // client starts out as this same object and is replaced only when the config asks for a
        // usable proxy.
        OkHttpClient noProxy = builder.proxy(Proxy.NO_PROXY).build();
        OkHttpClient withProxy = noProxy;
        // All four conditions must hold, e.g. useProxy with port 0 leaves both fields pointing at
        // the same no-proxy client.
        if (config != null && config.useProxy && !TextUtils.isEmpty(config.proxyHost) && config.proxyPort > 0) {
            withProxy = noProxy.newBuilder()
                    .proxy(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(config.proxyHost, config.proxyPort)))
                    .build();
        }
        mOkHttpClientNotProxy = noProxy;
        mOkHttpClient = withProxy;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public OkHttpClient getOkHttpClientNotProxy() {
        return mOkHttpClientNotProxy;
    }

    /**
     * The client for a URL: the free-flow proxy carries plain http only, so an https URL goes
     * without proxy while free flow is in use. A null URL gets the proxy-following client.
     */
    public OkHttpClient getOkHttpClient(String url) {
        // In clientFor the URL comes from HttpUrl, whose scheme is always lowercase, so this
        // prefix test matches every https request.
        if (url != null && url.startsWith("https")) {
            HttpService service = FreeFlowServiceUtil.getFreeFlowService();
            if (service != null && service.isUsingFreeFlow()) {
                return mOkHttpClientNotProxy;
            }
        }
        return mOkHttpClient;
    }

    private OkHttpClient clientFor(Request request, int timeout) {
        OkHttpClient client = getOkHttpClient(request.url().toString());
        // A timeout is applied only when it is positive and differs from the chosen client's
        // connect timeout, e.g. 30000 reuses the client as it is, while 5000 builds a derived
        // client with all three timeouts set to 5 s that still shares the original's pool and
        // dispatcher.
        if (timeout > 0 && timeout != client.connectTimeoutMillis()) {
            client = client.newBuilder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }

    public Response doSync(Request request) throws IOException {
        return doSync(request, 0);
    }

    /** Runs the request on the calling thread; any HTTP status comes back as the response. */
    public Response doSync(Request request, int timeout) throws IOException {
        // The caller owns the returned response and has to close it.
        return clientFor(request, timeout).newCall(request).execute();
    }

    /** Runs the request on the calling thread and reports the outcome as doAsync does. */
    public void doSync(Request request, IHttpCallBack callBack) {
        Response response;
        try {
            // Only IOException is caught here; a runtime exception thrown by an interceptor
            // reaches the caller.
            response = doSync(request, 0);
        } catch (IOException e) {
            if (callBack != null) {
                callBack.onFailure(ERROR_CODE_DEFALUT, e.getMessage());
            }
            return;
        }
        deliver(response, callBack);
    }

    public void doAsync(Request request, IHttpCallBack callBack) {
        doAsync(request, callBack, 0);
    }

    /**
     * Enqueues the request. A 2xx response goes to onResponse (the callback owns it); any other
     * status goes to onFailure with the status and the body text; a transport failure to
     * onFailure with ERROR_CODE_DEFALUT. Without a callback the response is closed unread.
     */
    public void doAsync(Request request, final IHttpCallBack callBack, int timeout) {
        // Both callback methods run on an OkHttp dispatcher thread, not on the thread that called
        // doAsync.
        clientFor(request, timeout).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callBack != null) {
                    callBack.onFailure(ERROR_CODE_DEFALUT, e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                deliver(response, callBack);
            }
        });
    }

    /**
     * Shared by doSync and doAsync, so both report the same way. On success the still-open
     * response passes to onResponse, which must close it, and every other path closes it here,
     * e.g. a 404 whose body is "not found" gives onFailure(404, "not found"), or the IOException's
     * message when the body cannot be read.
     */
    private static void deliver(Response response, IHttpCallBack callBack) {
        if (callBack == null) {
            response.close();
            return;
        }
        if (response.isSuccessful()) {
            callBack.onResponse(response);
            return;
        }
        String body;
        try {
            body = new BaseResponse(response).getResponseBodyToString();
        } catch (IOException e) {
            body = e.getMessage();
        } finally {
            // Closing in finally releases the connection even when reading the body throws, and
            // response.code() can still be read afterwards.
            response.close();
        }
        callBack.onFailure(response.code(), body);
    }
}
