/*
 * Rewrites each outgoing OkHttp request, fills in a user-agent and sends it through
 * HttpDNS-resolved addresses from DnsCache when that cache is enabled. If no address list exists,
 * it falls back to a plain request, then to one retry against an IP taken from the static host
 * map. getDnsCacheUrl reports back through a two-slot Throwable array: slot 1 set means no address
 * list was found and intercept goes on to the plain path; otherwise a null response means every
 * attempt threw and slot 0 holds the last error. Results are logged as XDCS events, and response
 * headers are handed to GatewaySwitchManager.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.content.Context;
import android.text.TextUtils;

import com.sina.util.dnscache.DnsCache;
import com.sina.util.dnscache.DnsHostEntry;
import com.sina.util.dnscache.DnsUtils;
import com.sina.util.dnscache.config.DomainList;
import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsEvent;
import com.ximalaya.ting.android.opensdk.httputil.util.Util;
import com.ximalaya.ting.android.xmnetmonitor.networkperformance.NetworkPerformanceListener;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.RealInterceptorChain;

public class HttpDNSInterceptor implements Interceptor {
    private Context mContext;
    private static final String TAG = "HttpDNSInterceptor";
    /**
     * Shared across all instances and threads: maps a host name to a comma-separated list of IPs,
     * read only by the fallback retry in intercept; a host with no key gets no retry.
     */
    public static ConcurrentHashMap<String, String> map = new ConcurrentHashMap<>();
    /**
     * When set, gets the resolved entries before the built-in loop in getDnsCacheUrl; a non-null
     * response it returns is used as is.
     */
    private IRequestInterceptor iRequestInterceptor;
    /**
     * When set and it returns a non-empty URL, the request uses that URL and skips protocol
     * rewriting, the user-agent fix, HttpDNS and the IP retry.
     */
    private IRequestHandler iRequestHandler;

    public HttpDNSInterceptor(Context context) {
        mContext = context;
    }

    /**
     * Callback handed the chain, request, resolved entries (with the original host added if
     * absent), protocol label and listener; returning null lets the built-in per-entry loop run,
     * throwing IOException ends the HttpDNS attempt.
     */
    public interface IRequestInterceptor {
        Response onHandleCallBack(Chain chain, Request request, List<DnsHostEntry> entries, String httpProtocol, NetworkPerformanceListener listener) throws IOException;
    }

    public void setRequestInterceptor(IRequestInterceptor requestInterceptor) {
        this.iRequestInterceptor = requestInterceptor;
    }

    /**
     * Maps the full request URL to a replacement; null or empty means no replacement.
     */
    public interface IRequestHandler {
        String onRequestHandler(String url);
    }

    public void setRequestHandler(IRequestHandler requestHandler) {
        this.iRequestHandler = requestHandler;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        NetworkPerformanceListener networkPerformanceListener = null;
        // The listener is found only when the chain is OkHttp's RealInterceptorChain and its call
        // implements the listener; otherwise null is passed on.
        if (chain instanceof RealInterceptorChain) {
            Call call = ((RealInterceptorChain) chain).call();
            if (call instanceof NetworkPerformanceListener) {
                networkPerformanceListener = (NetworkPerformanceListener) call;
            }
        }
        // Out-parameters for getDnsCacheUrl: index 0 gets the last thrown error, index 1 is set
        // when DnsCache has no addresses for the URL.
        Throwable[] es = {null, null};
        Request request = chain.request();
        HttpUrl httpUrl = request.url();
        String url = httpUrl.toString();


        boolean isHandledCustomUrl = false;//是否处理了自定义url
        String hostNameDomain = httpUrl.host();
        String httpProtocol = httpUrl.scheme();
        //自定义处理url
        if (iRequestHandler != null) {
            String newUrl = iRequestHandler.onRequestHandler(url);
            if (!TextUtils.isEmpty(newUrl)) {
                request = request.newBuilder().url(newUrl).build();
                isHandledCustomUrl = true;
            }
        }
        //url会根据协议动态变化
        if (!isHandledCustomUrl) {
            // The local url keeps the pre-rewrite value; it is used in error messages and as the
            // base for the IP retry, while temp goes to HttpDNS.
            String temp = ProtocolManager.getInstanse().handlerUrl(httpProtocol, hostNameDomain, url);
            if (!url.equals(temp)){//只有url和之前不同时才重建URL
                request = request.newBuilder().url(temp).build();
            }
            // Any scheme other than https is labelled "http1.1"; the label is only used for
            // reporting and passed to the request interceptor.
            if (!httpProtocol.equals("https")) {
                httpProtocol = "http1.1";
            }

            String userAgent = request.header("user-agent");
            // OkHttp's default agent contains "okhttp", so it is replaced just like a missing one;
            // if Util returns an empty agent, the request keeps whatever it had.
            if (TextUtils.isEmpty(userAgent) || userAgent.contains("okhttp")) {//未携带user-agent信息时补充上
                userAgent = Util.getUserAgent(mContext);
                if (!TextUtils.isEmpty(userAgent)) {
                    request = request.newBuilder().header("user-agent", userAgent).build();
                }
            }

            if (DnsCache.getInstance().isEnabled()) {
                Logger.log(TAG, "useHttpDns " + url);
                //使用httpdns
                Response httpDNSResponse = getDnsCacheUrl(temp, chain, request, hostNameDomain, es, httpProtocol, networkPerformanceListener);
                // A null es[1] means an address list existed, so the HttpDNS outcome is final:
                // return it or throw; otherwise fall through to the plain request below.
                if (es[1] == null) {
                    if (httpDNSResponse == null) {//如果httpDNSResponse为空，表示每个url都请求失败
                        if (es[0] != null) {
                            throw new IOException(es[0].toString() + "  URL:" + url);
                        } else {
                            throw new IOException("application interceptor returned null " + " URL:" + url);
                        }
                    } else {
                        return httpDNSResponse;
                    }
                }

            }
        }

        //不使用httpdns按照之前策略进行重试一次。
        Logger.log(TAG, "useOldPolicy " + url);
        String errorMsg = "";
        String useAgent = "";
        Response response = null;
        boolean needRetry = false;
        Throwable throwable = null;
        long time = System.currentTimeMillis();
        try {
            request = request.newBuilder().build();
            response = chain.proceed(request);
            if (response != null && response.headers() != null) {
                GatewaySwitchManager.parseGatewaySwitch(hostNameDomain, response.headers());
            }
        } catch (Throwable e) {
            throwable = e;
            // response is non-null here only if proceed returned and parseGatewaySwitch then
            // threw, so its body is closed before it is discarded.
            if (response != null) {
                response.close();
            }
            if (url.contains(DnsCache.getInstance().getReportUrl())) {
                //上报请求自身的错误不统计
            } else {
                useAgent = request.header("user-agent");
                String nowRequestTime = String.valueOf(time);
                errorMsg = e.toString();
                XDCSEventUtil.sendNormalRequestEvent(url, useAgent, nowRequestTime, errorMsg);
            }
            // Only a thrown error enables the IP retry; a completed but unsuccessful response
            // skips it and is returned at the end.
            needRetry = true;
            response = null;
        }
        if (response != null && response.isSuccessful()) {
            return response;
        } else {
            ///埋点 http error response
            if (response != null && !response.isSuccessful()) {
                if (url.contains(DnsCache.getInstance().getReportUrl())) {
                    //上报请求自身的错误不统计
                } else {
                    useAgent = request.header("user-agent");
                    String nowRequestTime = String.valueOf(time);
                    errorMsg = "response code is " + response.code();
                    XDCSEventUtil.sendNormalRequestEvent(url, useAgent, nowRequestTime, errorMsg);
                }
            }
        }

        /**
         * 如果使用自定义url则不需要进行之前的域名切换逻辑
         */
        if (!isHandledCustomUrl && needRetry && ((response == null) || !response.isSuccessful()) && map.containsKey(hostNameDomain)) {
            time = System.currentTimeMillis();
            Request.Builder builder;
            String newUrl = url;

            try {
                builder = request.newBuilder();
                String[] array = map.get(hostNameDomain).split(",");
                String ip = array[0];
                if (array.length > 1) {
                    List<String> ipList = Arrays.asList(array);
                    // Arrays.asList is backed by the split array, so shuffling and taking the
                    // first element picks one IP at random.
                    Collections.shuffle(ipList);
                    ip = ipList.get(0);
                }

                // replaceFirst takes the host as a regular expression and changes only its first
                // match in the original URL; the Host header below keeps the real name for the
                // server.
                newUrl = url.replaceFirst(hostNameDomain, ip);
                builder.url(newUrl);
                builder.header("Host", hostNameDomain);


                response = chain.proceed(builder.build());
                // The retry result is returned whether or not it succeeded.
                return response;
            } catch (Throwable e) {
                throwable = e;
                if (response != null) {
                    response.close();
                }
                if (url.contains(DnsCache.getInstance().getReportUrl())) {
                    //上报请求自身的错误不统计
                } else {
                    useAgent = request.header("user-agent");
                    String nowRequestTime = String.valueOf(time);
                    errorMsg = e.toString();
                    XDCSEventUtil.sendNormalRequestEvent(newUrl, useAgent, nowRequestTime, errorMsg);
                }
                response = null;
            }
        }

        // A non-null response here is an unsuccessful one from the plain request, or, when the IP
        // retry was skipped, whatever that request returned.
        if (response != null) {
            return response;
        } else {
            if (throwable != null) {
                throw new IOException(throwable.toString() + "  URL:" + url);
            } else {
                throw new IOException("application interceptor returned null " + " URL:" + url);
            }

        }
    }

    /**
     * 使用httpdns获取请求结果
     *
     * @param url          原始Url
     * @param chain        拦截器chain
     * @param request      请求
     * @param hostNameHost 原始host
     * @param es           输出的错误：es[0]为最后抛出的异常，es[1]在没有对应的ip列表时被设置
     * @param httpProtocol 请求协议
     * @param listener     埋点回调接口
     * @return 返回为空分为两种情况：1.没有匹配到对应的ip列表，此时es[1]不为null；
     * 2.每个地址都进行了访问，但是都失败了，es[0]为抛出的异常。
     */
    private Response getDnsCacheUrl(String url, Chain chain, Request request, String hostNameHost, Throwable[] es, String httpProtocol, NetworkPerformanceListener listener) {
        boolean isIdcIsNull;
        String errorMsg;
        String fetchIp = "";
        String useAgent;
        Response retryDnsResponse = null;
        int index = 0;
        long time = 0;
        // Entries are tried in list order; a missing or empty domain list marks the idc-null case
        // and returns before any request is sent.
        DomainList domainList = DnsCache.getInstance().resolveHost(url);
        List<DnsHostEntry> hostEntries = null;
        List<XdcsEvent> xdcsEntries = new ArrayList<>();
        if (domainList.domains != null && domainList.domains.size() > 0) {
            isIdcIsNull = false;
            hostEntries = domainList.domains;

            //如果定义了拦截器，执行拦截器中处理。
            if (iRequestInterceptor != null) {
                try {
                    // Working on a copy keeps the added original-host entry out of the list owned
                    // by DnsCache.
                    List<DnsHostEntry> tempEntries = new ArrayList<>(hostEntries);
                    boolean isContainsHost = false;
                    for (DnsHostEntry entry : tempEntries) {
                        if (entry.hostHeader.equals(hostNameHost)) {
                            isContainsHost = true;
                            break;
                        }
                    }
                    //如果httpdns返回的地址库中没有原先的地址，添加进去
                    if (!isContainsHost) {
                        // The fallback entry uses the original host as both domain and Host
                        // header, with the unmodified URL.
                        tempEntries.add(new DnsHostEntry(hostNameHost, url, hostNameHost));
                    }

                    Response response = iRequestInterceptor.onHandleCallBack(chain, request, tempEntries, httpProtocol, listener);
                    if (response != null) {
                        return response;
                    }
                } catch (IOException e) {
                    es[0] = e;
                    return null;
                }
            }
            // The first entry whose proceed call returns, successful or not, ends the method;
            // entries that throw are recorded and the loop moves on.
            for (DnsHostEntry entry : hostEntries) {
                index++;
                time = System.currentTimeMillis();
                try {
                    Request.Builder builder = request.newBuilder();
                    builder.url(entry.url);
                    builder.header("Host", entry.hostHeader);
                    // Every attempt after the first carries the header xi-re: true.
                    if (index > 1) {
                        builder.header("xi-re", "true");
                    }

                    Response response = chain.proceed(builder.build());
                    if (response != null && response.headers() != null) {
                        GatewaySwitchManager.parseGatewaySwitch(entry.hostHeader, response.headers());
                    }
                    //地址不是ip时记录解析到的ip
                    if (!DnsUtils.isIp(DnsUtils.getHost(entry.url))) {
                        fetchIp = DnsUtils.getIp(entry.url);
                    }
                    retryDnsResponse = response;
                } catch (Throwable e) {
                    es[0] = e;
                    Throwable cause = e.getCause();
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(e.toString());
                    if (cause != null) {
                        stringBuilder.append(" ; cause = ");
                        stringBuilder.append(cause.toString());
                    }
                    long failTimeMills = System.currentTimeMillis();
                    // The failing entry's Host header and the failure time are passed to DnsCache
                    // under its domain.
                    DnsCache.getInstance().storeDomainIps(entry.domain, failTimeMills, entry.hostHeader);
                    xdcsEntries.add(XDCSEventUtil.createXdcsEvent(entry.url, "fail", String.valueOf(index), entry.hostHeader, request.header("user-agent"), String.valueOf(time), stringBuilder.toString(), fetchIp, "", httpProtocol, httpProtocol, e.getClass().getSimpleName()));
                }

                //通过埋点对成功的重试url进行上报
                if (retryDnsResponse != null) {
                    if (retryDnsResponse.isSuccessful()) {
                        useAgent = request.header("user-agent");
                        String nowRequestTime = String.valueOf(time);
                        errorMsg = "";
                        String useProtocol = httpProtocol;
                        if (Protocol.HTTP_2 == retryDnsResponse.protocol()) {
                            useProtocol = "http2";
                        }
                        xdcsEntries.add(XDCSEventUtil.createXdcsEvent(entry.url, "success", String.valueOf(index), entry.hostHeader, useAgent, nowRequestTime, errorMsg, fetchIp, retryDnsResponse.code() + "", useProtocol, httpProtocol, ""));
                        // A success on the first entry sends nothing; from the second on, the
                        // earlier failure events go out along with this success.
                        if (index > 1) {
                            XDCSEventUtil.sendHttpDnsEvent(xdcsEntries);
                        }
                        return retryDnsResponse;
                    } else {
                        long failTimeMills = System.currentTimeMillis();
                        DnsCache.getInstance().storeDomainIps(entry.domain, failTimeMills, entry.hostHeader);
                        if (url.contains(DnsCache.getInstance().getReportUrl())) {
                            //上报请求自身的错误不统计
                        } else {
                            //5xx错误不上报
                            boolean isTotemStatTest503 = retryDnsResponse != null
                                    && retryDnsResponse.code() < 600
                                    && retryDnsResponse.code() >= 500;
                            if (!isTotemStatTest503) {
                                useAgent = request.header("user-agent");
                                String nowRequestTime = String.valueOf(time);
                                String useProtocol = httpProtocol;
                                if (Protocol.HTTP_2 == retryDnsResponse.protocol()) {
                                    useProtocol = "http2";
                                }
                                xdcsEntries.add(XDCSEventUtil.createXdcsEvent(entry.url, "fail", String.valueOf(index), entry.hostHeader, useAgent, nowRequestTime, "", fetchIp, retryDnsResponse.code() + "", useProtocol, httpProtocol, ""));
                                XDCSEventUtil.sendHttpDnsEvent(xdcsEntries);
                            }
                        }
                        // An unsuccessful response is returned without trying the remaining
                        // entries.
                        return retryDnsResponse;
                    }
                }
            }
        } else {
            isIdcIsNull = true;
        }

        if (isIdcIsNull) {
            es[1] = new Exception("idc_is_null");
            return null;
        }
        //直接通过原始url试一次
        index++;
        try {
            Request.Builder builder = request.newBuilder();
            builder.url(url);
            builder.header("Host", hostNameHost);
            Response response = chain.proceed(builder.build());
            if (response != null && response.headers() != null) {
                GatewaySwitchManager.parseGatewaySwitch(hostNameHost, response.headers());
            }
            fetchIp = DnsUtils.getIp(url);
            retryDnsResponse = response;
        } catch (Throwable e) {
            es[0] = e;
            Throwable cause = e.getCause();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(e.toString());

            if (cause != null) {
                stringBuilder.append(" ; cause = ");
                stringBuilder.append(cause.toString());
            }
            useAgent = request.header("user-agent");
            // time is not reset for this attempt, so it still holds the start time of the last
            // loop attempt.
            String nowRequestTime = String.valueOf(time);
            xdcsEntries.add(XDCSEventUtil.createXdcsEvent(url, "fail", String.valueOf(index), hostNameHost, useAgent, nowRequestTime, stringBuilder.toString(), fetchIp, "", httpProtocol, httpProtocol, e.getClass().getSimpleName()));
        }

        if (retryDnsResponse != null) {
            if (retryDnsResponse.isSuccessful()) {
                if (index > 1) {
                    useAgent = request.header("user-agent");
                    String nowRequestTime = String.valueOf(time);
                    errorMsg = "";
                    String useProtocol = httpProtocol;
                    if (Protocol.HTTP_2 == retryDnsResponse.protocol()) {
                        useProtocol = "http2";
                    }
                    xdcsEntries.add(XDCSEventUtil.createXdcsEvent(url, "success", String.valueOf(index), hostNameHost, useAgent, nowRequestTime, errorMsg, fetchIp, retryDnsResponse.code() + "", useProtocol, httpProtocol, ""));
                    XDCSEventUtil.sendHttpDnsEvent(xdcsEntries);
                }
            } else {
                // Same rule as in the loop: nothing is sent for the report URL or for 5xx codes.
                if (url.contains(DnsCache.getInstance().getReportUrl())) {
                    /*上报请求自身的错误不统计*/
                } else {
                    /*5xx错误不上报*/
                    boolean isTotemStatTest503 = retryDnsResponse != null
                            && retryDnsResponse.code() < 600
                            && retryDnsResponse.code() >= 500;
                    if (!isTotemStatTest503) {
                        XDCSEventUtil.sendHttpDnsEvent(xdcsEntries);
                    }
                }
            }
        } else {
            // The last attempt also threw, so all collected failure events are sent unless the URL
            // is the report URL.
            if (url.contains(DnsCache.getInstance().getReportUrl())) {
                /*上报请求自身的错误不统计*/
            } else {
                XDCSEventUtil.sendHttpDnsEvent(xdcsEntries);
            }
        }
        // Null here means every attempt threw, and es[0] holds the last error.
        return retryDnsResponse;
    }

}
