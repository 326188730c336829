/*
 * Retries a playback request against each entry of a DNS host list in order until one gives an
 * acceptable response. The caller's request must carry a retryType header; without it nothing is
 * sent and null is returned. Each attempt rewrites the URL and Host header from one DnsHostEntry
 * and proceeds down the chain. Attempts that throw, or that return a rejected code outside 5xx,
 * become fail events. These are sent through XDCSEventUtil.sendHttpDnsEvent, and when no entry
 * succeeds an IOException is thrown.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import android.text.TextUtils;

import com.sina.util.dnscache.DnsCache;
import com.sina.util.dnscache.DnsHostEntry;
import com.sina.util.dnscache.DnsUtils;
import com.ximalaya.ting.android.opensdk.model.xdcs.XdcsEvent;
import com.ximalaya.ting.android.xmnetmonitor.networkperformance.NetworkPerformanceListener;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 *  播放请求的拦截器，特殊处理HttpDns
 */
public class PlayRequestInterceptor implements HttpDNSInterceptor.IRequestInterceptor {

    /**
     * Returns the first accepted response, or null when retryType is absent, and otherwise throws.
     * dnsList must not be null, because it is iterated directly.
     */
    @Override
    public Response onHandleCallBack(Interceptor.Chain chain, Request requestRecord,List<DnsHostEntry> dnsList, String originalProtocol, NetworkPerformanceListener listener) throws IOException {
        AppMethodBeat.i(43149);
        Response response = null;
        Request request = requestRecord;

        String retryType = request.header("retryType");
        // A null or empty retryType means this handler does not apply, and the null return tells
        // the caller no attempt was made.
        if (TextUtils.isEmpty(retryType)) {
            AppMethodBeat.o(43149);
            return response;
        }
        // The marker header is stripped before sending. requestRecord keeps the original headers
        // and is where each event's user-agent is read from.
        request = request.newBuilder().removeHeader("retryType").build();

        List<XdcsEvent> eventList = new ArrayList<>();
        String requestIp = "";
        // i is the one-based attempt number, recorded as request_seq and used to tell whether
        // earlier attempts failed.
        int i = 0;
        String errorInfo = "play request fail";
        for (DnsHostEntry dnsHostEntry : dnsList) {
            i++;
            long startTime = System.currentTimeMillis();

            try {
                Request.Builder builder = request.newBuilder();
                builder.url(dnsHostEntry.url);
                builder.header("Host", dnsHostEntry.hostHeader);

                response = chain.proceed(builder.build());

                // requestIp is set only after a successful proceed whose entry URL host is a name
                // rather than an IP. It keeps that value for later attempts' events, so an attempt
                // that throws reports the IP from an earlier attempt, or an empty string.
                String ip = DnsUtils.getHost(dnsHostEntry.url);
                if (!DnsUtils.isIp(ip)) {
                    requestIp = DnsUtils.getIp(dnsHostEntry.url);
                }

            } catch (Throwable e) {
                // Any Throwable counts as a failed attempt. The entry's domain is stored with the
                // current time and host header, and the exception and its cause go into a fail
                // event. Clearing response makes the checks below skip this attempt.
                DnsCache.getInstance().storeDomainIps(dnsHostEntry.domain, System.currentTimeMillis(), dnsHostEntry.hostHeader);

                Throwable cause = e.getCause();
                StringBuilder errorInfoBuilder = new StringBuilder(e.toString());
                if (cause != null) {
                    errorInfoBuilder.append(" ; cause = ").append(cause.toString());
                }
                XdcsEvent event = XDCSEventUtil.createXdcsEvent(dnsHostEntry.url, XDCSEventUtil.RESULT_FAIL, String.valueOf(i), dnsHostEntry.hostHeader,
                        requestRecord.header("user-agent"), String.valueOf(startTime), errorInfoBuilder.toString(), requestIp, "",
                        originalProtocol, originalProtocol, e.getClass().getSimpleName());
                eventList.add(event);
                // errorInfo holds the text of the latest exception event and becomes the final
                // IOException message. Rejected status codes never change it.
                errorInfo = event.toString();
                response = null;
            }

            if (null != response) {
                // Acceptance depends on retryType. downloadDataForPlay needs exactly 206, so a
                // plain 200 is rejected. commonRequestForPlay takes any 2xx. Any other retryType
                // never accepts, so every entry is tried and the method throws.
                if ("downloadDataForPlay".equals(retryType)) {
                    if (response.code() == 206) {
                        // Events are sent only when success follows an earlier attempt. On the
                        // first attempt eventList is still empty.
                        if (i > 1) {
                            XDCSEventUtil.sendHttpDnsEvent(eventList);
                        }
                        AppMethodBeat.o(43149);
                        return response;
                    }
                } else if ("commonRequestForPlay".equals(retryType)) {
                    if (response.isSuccessful()) {
                        if (i > 1) {
                            XDCSEventUtil.sendHttpDnsEvent(eventList);
                        }
                        AppMethodBeat.o(43149);
                        return response;
                    }
                }


                // b422 is true for any status from 500 to 599. Those responses add no event, while
                // other rejected codes, e.g. 404 or a 200 on a download, get a fail event with the
                // status code.
                boolean b422 = response.code() < 600 && response.code() >= 500;
                if (!b422) {
                    String protocol = "";
                    // The reported protocol is "http2" when the response used HTTP/2, otherwise
                    // the caller's originalProtocol.
                    if (response.protocol() == Protocol.HTTP_2) {
                        protocol = "http2";
                    } else {
                        protocol = originalProtocol;
                    }
                    XdcsEvent event = XDCSEventUtil.createXdcsEvent(dnsHostEntry.url, XDCSEventUtil.RESULT_FAIL, String.valueOf(i), dnsHostEntry.hostHeader,
                            requestRecord.header("user-agent"), String.valueOf(startTime), "",
                            requestIp, response.code() + "", protocol, originalProtocol, "");
                    eventList.add(event);
                }
            }
            // Every attempt that was not accepted stores the entry's domain before moving to the
            // next entry, so a thrown attempt stores it twice.
            DnsCache.getInstance().storeDomainIps(dnsHostEntry.domain, System.currentTimeMillis(), dnsHostEntry.hostHeader);
            //trying to retry
        }//end of for

        // Reached only when no entry was accepted. With an empty dnsList nothing is sent and the
        // message stays "play request fail".
        XDCSEventUtil.sendHttpDnsEvent(eventList);


        AppMethodBeat.o(43149);
        throw new IOException(errorInfo);

    }
}
