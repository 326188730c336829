/*
 * Delegates to a DnsCacheInterceptor when the configure center's "android"/"dnsEnable" flag is
 * true, which is its default; otherwise the request proceeds directly.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import com.sina.util.dnscache.DnsCacheInterceptor;
import com.ximalaya.ting.android.configurecenter.ConfigureCenter;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class HttpDNSInterceptorProxy implements Interceptor {
    private Interceptor mInterceptor;
    public HttpDNSInterceptorProxy() {
        mInterceptor =new DnsCacheInterceptor();
    }
    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            if(ConfigureCenter.getInstance().getBool("android", "dnsEnable", true))
                return mInterceptor.intercept(chain);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return chain.proceed(chain.request());
    }
}
