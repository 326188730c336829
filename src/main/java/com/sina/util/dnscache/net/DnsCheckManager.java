/*
 * Asks a remote check service whether an IP is acceptable for a domain, remembers the verdict for
 * each IP, and reports IPs that are not accepted. checkIp first consults the cached verdicts. On a
 * miss it calls the check-IP URL through DnsHttpClient, stores the parsed verdict in both maps and
 * writes checkedIps as JSON to preferences. For any verdict other than "true" it then posts a
 * gzip-compressed JSON report. checkIp is synchronized, so concurrent checks, network calls
 * included, run one at a time.
 */
package com.sina.util.dnscache.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sina.util.dnscache.DnsCache;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 黑名单检测.
 */

public class DnsCheckManager {
   private static volatile DnsCheckManager instance;
    /**
     * Verdicts keyed by IP. The whole map is serialized to the dnscache_checked_ip preference
     * after each new result.
     */
    public ConcurrentHashMap<String, IpCheckResult> checkedIps;
   /**
    * Holds the same entries as checkedIps but is never persisted. It is consulted only when
    * checkedIps holds a verdict other than "true" for the IP.
    */
   private ConcurrentHashMap<String, IpCheckResult> checkResults;

    private DnsCheckManager() {
        AppMethodBeat.i(6545);
        checkedIps = new ConcurrentHashMap<>();
        checkResults = new ConcurrentHashMap<>();
        AppMethodBeat.o(6545);
    }

    public static DnsCheckManager getInstance() {
        AppMethodBeat.i(6546);
        if (instance==null)
      {
         synchronized (DnsCheckManager.class) {
            if (instance==null) {
               instance = new DnsCheckManager();
            }
         }
      }

      DnsCheckManager result = instance;
        AppMethodBeat.o(6546);
        return result;
   }

   /**
    * Returns true when a cached or fresh check value equals "true", ignoring case. Returns false
    * for an empty ip or domain, any other verdict, an unusable response, or an exception. A cached
    * value that is neither "true" nor "false" does not count as a hit and leads to a new remote
    * call.
    */
   public final synchronized boolean checkIp(String ip, String domain, String provider) {
       AppMethodBeat.i(6547);
      if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(domain)) {
         Object checked = (IpCheckResult) this.checkedIps.get(ip);
          if (checked!=null && checked instanceof IpCheckResult) {
              if ("true".equalsIgnoreCase(((IpCheckResult) checked).b)) {
                  AppMethodBeat.o(6547);
                  return true;
              }

              IpCheckResult cachedResult = checkResults.get(ip);
              if (cachedResult != null) {
                  if ("false".equalsIgnoreCase(cachedResult.b)) {
                      AppMethodBeat.o(6547);
                      return false;
                  }

                  if ("true".equalsIgnoreCase(cachedResult.b)) {
                      AppMethodBeat.o(6547);
                      return true;
                  }
              }
         }

          // The IP and domain go in the query string, and the provider goes in a header.
          Map<String, String> paramMap = new HashMap<>();
          paramMap.put("ip", ip);
          paramMap.put("domain", domain);
          Map<String, String> headerMap = new HashMap<>();
          headerMap.put("provider", provider);
          System.currentTimeMillis();
          try {
              Response response = DnsHttpClient.getInstance().execute(DnsCache.getInstance().getCheckIpUrl(), paramMap, headerMap);
              if (response!=null && response.isSuccessful() && response.body()!=null) {
                  String body = response.body().string();
                  if (!TextUtils.isEmpty(body)) {
                      Gson gson = new Gson();
                      // Gson reads the body as a string-to-string map. A body it cannot read that
                      // way throws into the outer catch, and checkIp returns false.
                      Map resultMap = (Map) new Gson().fromJson(body, (new TypeToken<HashMap<String, String>>() {
                      }.getType()));

                      String check = (String) resultMap.get("check");
                      String realCheck = (String) resultMap.get("realCheck");
                      IpCheckResult result = new IpCheckResult();
                      result.a = ip;
                      result.b = check;
                      result.c = realCheck;
                      // Both maps hold the same IpCheckResult object, and apply writes the
                      // preference asynchronously.
                      this.checkedIps.put(ip, result);
                      this.checkResults.put(ip, result);
                      DnsCache.getInstance().prefs.edit().putString("dnscache_checked_ip", (new Gson()).toJson(this.checkedIps)).apply();
                      if ("true".equalsIgnoreCase(check)) {
                          AppMethodBeat.o(6547);
                          return true;
                      }

                      // The report holds one item carrying the domain, the failing IP, the check
                      // time and the provider, under the type httpdns_check_ip.
                      ArrayList<ReportItem> items = new ArrayList<>();
                      Map<String, String> reportParams = new HashMap<>();
                      reportParams.put("type", "httpdns_check_ip");
                      reportParams.put("domain", domain);
                      reportParams.put("fail_ip", ip);
                      reportParams.put("check_ts", "" + System.currentTimeMillis());
                      reportParams.put("provider", provider);
                      final ReportItem item = new ReportItem();
                      item.a = reportParams;
                      item.b = System.currentTimeMillis();
                      item.c = "NETWORKINFO";
                      items.add(item);
                      final ReportPayload payload = new DnsCheckManager.ReportPayload();
                      payload.a = new ArrayList<>(items);
                      payload.b = System.currentTimeMillis();

                      // Gson uses the field names as JSON keys, so the payload has keys a and b at
                      // the top and keys a, b and c in each item.
                      final String json = gson.toJson(payload);
                      DnsHttpClient client = DnsHttpClient.getInstance();
                      DnsCache.getInstance();
                      String reportUrl = DnsCache.getReportUrl();
                      ByteArrayOutputStream byteStream = null;

                      try {
                          byte[] bytes = json.getBytes("UTF-8");
                          byteStream = new ByteArrayOutputStream();
                          OutputStream gzipStream = new GZIPOutputStream(byteStream);
                          gzipStream.write(bytes);
                          // The GZIP stream must be closed before toByteArray so that its trailer
                          // is part of the body.
                          gzipStream.close();
                          Request.Builder builder = (new Request.Builder()).url(reportUrl).method("POST", RequestBody.create(MediaType.parse("application/json"), byteStream.toByteArray()));

                          if (DnsCache.configProvider!=null) {
                              String cookie = DnsCache.configProvider.getCookie();
                              if (!TextUtils.isEmpty(cookie)) {
                                  builder.header("Cookie", cookie);
                              }
                          }

                          builder.header("User-Agent", DnsHttpClient.getUserAgent());
                          // Content-Encoding tells the server that the body is gzip-compressed.
                          Request request = builder.header("Content-Encoding", "gzip").header("Transfer-Encoding", "chunked").build();
                          // The report response is not read, and report failures are only printed;
                          // checkIp still returns false.
                          client.okHttpClient.newCall(request).execute();
                      } catch (Exception e) {
                          e.printStackTrace();
                      } finally {
                          if (byteStream!=null) {
                              try {
                                  byteStream.close();
                              } catch (IOException e) {
                                  e.printStackTrace();
                              }
                          }
                      }
                  }
              }
          } catch (Exception e) {
              e.printStackTrace();
          }

          AppMethodBeat.o(6547);
          // False here follows a verdict other than "true", an unusable response or an exception.
          return false;
      }

       // An empty ip or domain is rejected without a cache lookup or a network call.
       AppMethodBeat.o(6547);
       return false;
   }

   /**
    * The short field names are the JSON keys written by Gson.
    */
   public final class IpCheckResult {
      /**
       * The IP that the verdict belongs to.
       */
      public String a;
      /**
       * The check value from the response, compared with "true" and "false" ignoring case.
       */
      public String b;
      /**
       * The realCheck value from the response.
       */
      public String c;
   }

   /**
    * One report entry: a holds the parameters, b a time in milliseconds and c the category string.
    */
   final class ReportItem {
       long b;
       String c;
       Map<String, String> a;

       ReportItem() {
           AppMethodBeat.i(6540);
           this.a = new HashMap<>();
           AppMethodBeat.o(6540);
       }
   }

   /**
    * Top-level report body: a is the item list and b a time in milliseconds.
    */
   static final class ReportPayload {
      long b;
      List<DnsCheckManager.ReportItem> a;

      ReportPayload() {
          AppMethodBeat.i(6588);
         this.a = new ArrayList<>();
          AppMethodBeat.o(6588);
       }
    }
}
