/*
 * Restores the real status code on responses that XNetWorkInterceptor rewrote to 200. When a 200
 * response carries the XmSonicRemoteCode header, that value becomes the code and the header is
 * removed; other responses pass unchanged.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 主要处理HttpDNS非200请求的情况,web处理逻辑
 */
public class XWebNetWorkInterceptor implements Interceptor {
    public static final String WEB_HTTP_DNS_HEAD_KEY = "XmSonicRemoteCode";


    @Override
    public Response intercept(Chain chain) throws IOException {
        AppMethodBeat.i(42964);
        Response response = chain.proceed(chain.request());
        if (response.code() == 200 && !TextUtils.isEmpty(response.header(WEB_HTTP_DNS_HEAD_KEY))) {
            // 重新构造响应，还原真正的code
            Response.Builder builder = response.newBuilder();
            // The header value must parse as an integer, since a non-numeric value makes parseInt
            // throw NumberFormatException out of intercept.
            builder.code(Integer.parseInt(response.header(WEB_HTTP_DNS_HEAD_KEY)));
            // 取出头部的标记
            builder.removeHeader(WEB_HTTP_DNS_HEAD_KEY);
            response = builder.build();
        }
        AppMethodBeat.o(42964);
        return response;
    }
}
