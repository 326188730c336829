/*
 * Sends each request unchanged. When the request throws or returns an unsuccessful response, it
 * retries once through an IP cached for the host in the shared static hostIpMap, keeping the
 * original name in the Host header. The retry response is returned whatever its status; otherwise
 * the first response is returned or an IOException is thrown. Requests to the check-IP URL are
 * also logged at each step.
 */
package com.sina.util.dnscache.net;

import com.sina.util.dnscache.DnsCache;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 域名访问拦截器.
 */

public final class DnsCacheInterceptor implements Interceptor {
   /**
    * Maps a host name to a comma-separated IP list, of which only the first IP is used for the
    * retry.
    */
   public static ConcurrentHashMap<String, String> hostIpMap;

    static {
        AppMethodBeat.i(6578);
        hostIpMap = new ConcurrentHashMap<>();
        AppMethodBeat.o(6578);
    }

   @Override
   public final Response intercept(Interceptor.Chain chain) throws IOException {
       AppMethodBeat.i(6577);
      Request request = chain.request();
       HttpUrl url = request.url();
       String urlString = url.toString();
       // Only gates the log lines below; the request for the check URL is sent the same way as any
       // other.
       boolean isCheckUrl = urlString.contains(DnsCache.getInstance().getCheckIpUrl());
      String host = url.host();
      Response response = null;
      Throwable error;

      try {
          if (isCheckUrl) {
              Logger.log("DNSCacheInterceptor", urlString);
          }
          Request.Builder builder = request.newBuilder();
          builder.url(url);
          System.currentTimeMillis();
          if (isCheckUrl) {
              Logger.log("DNSCacheInterceptor4444", urlString);
          }
          response = chain.proceed(builder.build());
          if (isCheckUrl) {
              Logger.log("DNSCacheInterceptor3333", urlString + "   " + response);
          }
          error = null;
      } catch (Throwable t) {
          // A response exists here only if the log call after proceed threw. That response is
          // closed, and the error is kept for the message below.
          if (response!=null) {
              response.close();
          }
          error = t;
          response = null;
      }

      // Retry through the first cached IP of the host.
      if ((response==null || !response.isSuccessful()) && hostIpMap.containsKey(host)) {
          try {
              Request.Builder builder = request.newBuilder();
              builder.url(urlString.replaceFirst(host, hostIpMap.get(host).split(",")[0]));
              builder.header("Host", host);
              System.currentTimeMillis();
              Response ipResponse = chain.proceed(builder.build());
              if (ipResponse!=null) {
                  AppMethodBeat.o(6577);
                  return ipResponse;
              }
          } catch (Throwable t) {
              // A failed retry replaces the first error and drops the first response, so the
              // method ends by throwing.
              error = t;
              if (response!=null) {
                  response.close();
              }
              response = null;
          }
      }

      // Without a usable retry, a non-null first response is returned even when it is not successful. With
      // no response at all, an IOException carries the cause text and the URL.
      if (response==null) {
          if (error!=null) {
              IOException exception = new IOException(error.toString() + "  URL:" + urlString);
              AppMethodBeat.o(6577);
              throw exception;
          }
          // Reached only when proceed returned null without throwing.
          StringBuilder message = new StringBuilder("DNSCacheInterceptor returned null  URL:");
          message.append(urlString);
          IOException exception = new IOException(message.toString());
          AppMethodBeat.o(6577);
          throw exception;
      }

      AppMethodBeat.o(6577);
      return response;
   }
}
