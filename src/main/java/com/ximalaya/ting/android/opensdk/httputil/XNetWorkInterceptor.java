/*
 * Adjusts each request's Host header and handles redirects for web-view requests. A request whose
 * WEB_VIEW_DNS_PROXY header is "yes" has that header removed before sending. If its response is a
 * 300 to 303 redirect, the status is rewritten to 200 and the real code is kept in the
 * XmSonicRemoteCode header. XWebNetWorkInterceptor reverses this when it sees a 200 carrying that
 * header.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.text.TextUtils;

import com.sina.util.dnscache.DnsUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 作为整个请求的拦截器，主要实现设置请求头部信息功能
 */
public class XNetWorkInterceptor implements Interceptor {

    /**
     * web端请求添加的请求头
     */

    public static final String WEB_VIEW_DNS_PROXY = "WEB_VIEW_DNS_PROXY";


    @Override
    public Response intercept(Chain chain) throws IOException {
        AppMethodBeat.i(41757);

        Request request = chain.request();
        String currentHost = request.url().host();
        // When the URL host is not an IP, an existing Host header that differs from it (ignoring
        // case) is replaced by the URL host. A missing Host header is not added here.
        if (!DnsUtils.isIp(currentHost)) {
            String hostHeader = request.header("Host");
            // 有Host头，替换Host头为当前参数
            if (!TextUtils.isEmpty(hostHeader)) {
                if (!currentHost.equalsIgnoreCase(hostHeader)) {
                    Request.Builder builder = request.newBuilder();
                    builder.header("Host", currentHost);
                    request = builder.build();
                }
            }
        }
        // 处理web请求的头部标识符
        boolean isWebProxy = false;
        if (!TextUtils.isEmpty(request.header(WEB_VIEW_DNS_PROXY))) {
            if ("yes".equals(request.header(WEB_VIEW_DNS_PROXY))) {
                // 去除请求的标识 WEB_VIEW_DNS_PROXY
                isWebProxy = true;
                Request.Builder builder = request.newBuilder();
                builder.removeHeader(WEB_VIEW_DNS_PROXY);
                request = builder.build();
            }
        }
        // The request sent here is the adjusted one; for a web proxy request it no longer has the
        // marker header.
        Response response = chain.proceed(request);
        if (response.code() != 200 && isWebProxy) {
            // 重定向的处理
            if (response.code() == 300 || response.code() == 301 || response.code() == 302 || response.code() == 303) {
                int code = response.code();
                Response.Builder builder = response.newBuilder();
                builder.header(XWebNetWorkInterceptor.WEB_HTTP_DNS_HEAD_KEY, String.valueOf(code));
                // Only codes 300 to 303 are rewritten, so 304, 307 or 308 pass unchanged. For
                // example, a 302 arrives as a 200 with XmSonicRemoteCode set to "302", keeping its
                // headers and body.
                builder.code(200);
                response = builder.build();
            }
        }
        AppMethodBeat.o(41757);
        return response;
    }


}
