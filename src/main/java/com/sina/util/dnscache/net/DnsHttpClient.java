/*
 * Holds one shared OkHttpClient that routes every call through DnsCacheInterceptor and issues
 * synchronous GET requests. execute builds the URL with a key-sorted query string and adds the
 * cookie from DnsCache.configProvider when it is non-empty. It then adds the User-Agent and any
 * extra headers and runs the call; fetch wraps it to return only a usable body. The User-Agent and
 * app version are built from the application context and cached in static fields.
 */
package com.sina.util.dnscache.net;

import android.os.Build;
import android.os.Build.VERSION;
import android.text.TextUtils;

import com.sina.util.dnscache.DnsCache;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 平台定制的HttpClient
 */
public class DnsHttpClient {

   private static volatile DnsHttpClient instance = null;

   /**
    * Empty means not yet computed; getAppVersion fills it.
    */
   private static String appVersion = "";

    /**
     * Empty means not yet built; getUserAgent fills it once a context is set.
     */
    private static String userAgent = "";

    public OkHttpClient okHttpClient;

    public static DnsHttpClient getInstance() {
        AppMethodBeat.i(6458);
        if (instance==null) {
            synchronized (DnsHttpClient.class) {
                if (instance==null) {
                    instance = new DnsHttpClient();
                }
            }
        }

        DnsHttpClient result = instance;
        AppMethodBeat.o(6458);
        return result;
    }
   private DnsHttpClient() {
       AppMethodBeat.i(6459);
       this.okHttpClient = new OkHttpClient();
       // The client built with the interceptor is kept.
       this.okHttpClient = this.okHttpClient.newBuilder().addInterceptor(new DnsCacheInterceptor()).build();
       AppMethodBeat.o(6459);
   }

   /**
    * Returns the body, or "" when the response is missing or not successful or the body is empty;
    * exceptions from execute propagate.
    */
   public final String fetch(String url) throws Exception {
       AppMethodBeat.i(6460);
       Response resp = this.execute(url, (Map)null, (Map)null);
       if (resp != null && resp.isSuccessful() && resp.body() != null) {
           String body = resp.body().string();
           if (!TextUtils.isEmpty(body)) {
               AppMethodBeat.o(6460);
               return body;
           }
       }
       AppMethodBeat.o(6460);
       return "";
   }

   /**
    * Entries from headerMap are set last, and header() replaces existing values, so they can
    * override the Cookie or User-Agent set above.
    */
   public final Response execute(String url, Map<String, String> params, Map<String, String> headerMap) throws Exception {
       AppMethodBeat.i(6461);
       Request.Builder request = buildRequest(url, params);
       if (DnsCache.configProvider != null) {
           String cookie = DnsCache.configProvider.getCookie();
           if (!TextUtils.isEmpty(cookie)) {
               request.header("Cookie", cookie);
           }
       }
       request.header("User-Agent", getUserAgent());
       Iterator it;
       if (headerMap != null) {
           it = headerMap.entrySet().iterator();

           while (it.hasNext()) {
               Entry<String, String> entry = (Entry) it.next();
               request.header((String) entry.getKey(), (String) entry.getValue());
           }
       }
       Response response = this.okHttpClient.newCall(request.build()).execute();
       AppMethodBeat.o(6461);
       return response;
   }

   public static Request.Builder buildRequest(String url, Map<String, String> params) {
       AppMethodBeat.i(6462);
       if (params != null && !params.isEmpty()) {
           url = url + "?" + joinParams(encodeQueryValues(params));
       }
       Logger.log("url123", url);
       Request.Builder builder = null;
       try{
           // OkHttp rejects a malformed URL with an exception, and the method then returns null.
           builder = new Request.Builder().url(url);
       }catch (Exception e){
           e.printStackTrace();
       }
       AppMethodBeat.o(6462);
       return builder;
   }

   /**
    * Joins entries in key order as key=value pairs separated by &. Entries with null values are
    * left out and are also removed from the caller's map.
    */
   private static String joinParams(Map<String, String> params) {
       AppMethodBeat.i(6463);
       if (params == null) {
           AppMethodBeat.o(6463);
           return "";
       } else {
           StringBuilder builder = new StringBuilder();
           Map<String, String> sorted = new TreeMap<>();
           sorted.putAll(params);
           Iterator it = sorted.entrySet().iterator();

           while(it.hasNext()) {
               Map.Entry e = (Map.Entry)it.next();

               String value = (String)e.getValue();
               if (value != null) {
                   builder.append((String)e.getKey());
                   builder.append("=");
                   builder.append(value);
                   builder.append("&");
               } else if (e.getKey() != null) {
                   // Removing from params rather than from sorted keeps the iteration over sorted
                   // valid.
                   params.remove((String)e.getKey());
               }
           }

           // Drops the trailing &. When every value was null, params is now empty and nothing is
           // trimmed.
           if (!params.isEmpty() && builder.length() > 0) {
               builder.deleteCharAt(builder.length() - 1);
           }
           String result = builder.toString();
           AppMethodBeat.o(6463);
           return result;
       }
   }

   /**
    * Encodes in place only the first q or tag_name entry found and then stops, so a value such as
    * "a b" becomes "a+b". If encoding fails, the value is set to null and joinParams later drops
    * that entry.
    */
   private static Map<String, String> encodeQueryValues(Map<String, String> params) {
       AppMethodBeat.i(6464);
       Iterator it = params.entrySet().iterator();

       while(it.hasNext()) {
           Map.Entry<String, String> entry = (Map.Entry)it.next();
           String key = entry.getKey();
           if (key.equals("q") || key.equals("tag_name")) {
               String value = null;

               try {
                   value = URLEncoder.encode(entry.getValue(), "UTF-8");
               } catch (UnsupportedEncodingException e) {
                   e.printStackTrace();
               }

               params.put(key, value);
               break;
           }
       }
       AppMethodBeat.o(6464);
       return params;
   }

   /**
    * Returns "" without caching when no context is set. A failed lookup also leaves "", so the
    * next call tries again.
    */
   private static String getAppVersion() throws Exception {
       AppMethodBeat.i(6465);
       if (DnsCache.appContext == null) {
           AppMethodBeat.o(6465);
           return "";
       } else {
           if (TextUtils.isEmpty(appVersion)) {
               try {
                   appVersion = DnsCache.appContext.getPackageManager().getPackageInfo(DnsCache.appContext.getPackageName(), 0).versionName;
                   if (!TextUtils.isEmpty(appVersion)) {
                       String[] parts = appVersion.split("\\.");
                       // Keeps only the first three parts of the version name.
                       if (parts != null && parts.length > 3) {
                           StringBuilder builder = null;
                           for(int i = 0; i < 3; ++i) {
                               if (builder == null) {
                                   builder = new StringBuilder();
                                   builder.append(parts[0]);
                               } else {
                                   builder.append(".");
                                   builder.append(parts[i]);
                               }
                           }
                           appVersion = builder.toString();
                       }
                   }
               } catch (Exception e) {
                   appVersion = "";
               }
           }
           String result = appVersion;
           AppMethodBeat.o(6465);
           return result;
       }
   }

   /**
    * Builds ting_<version>(<model>,Android<sdk>) with the model URL-encoded. For version 6.3.1,
    * model Test Phone and SDK 30, the result is ting_6.3.1(Test+Phone,Android30). Without a
    * context it returns "" and caches nothing.
    */
   public static String getUserAgent() throws Exception {
       AppMethodBeat.i(6466);
       if (DnsCache.appContext == null) {
           AppMethodBeat.o(6466);
           return "";
       } else {
           if (TextUtils.isEmpty(userAgent)) {
               StringBuilder builder = new StringBuilder();
               builder.append("ting_");
               builder.append(getAppVersion());
               builder.append("(");

               try {
                   builder.append(URLEncoder.encode(Build.MODEL, "utf-8"));
               } catch (UnsupportedEncodingException e) {
               }

               builder.append(",").append("Android").append(VERSION.SDK_INT).append(")");
               // The value is cached even if the version part was empty, so later calls keep this
               // first value.
               userAgent = builder.toString();
           }

           String result = userAgent;
           AppMethodBeat.o(6466);
           return result;
       }
   }
}
