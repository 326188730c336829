/*
 * Times the phases of each OkHttp call and turns each completed exchange into at most one
 * NetworkPerformanceModel. FACTORY builds a fresh listener per call and records it in LISTENERS so
 * that of(call) can find it. Each event callback stores a timestamp or byte count, then calls
 * recordEvent. recordEvent appends the event name to eventLog and, on an end event such as
 * callEnd, runs reportMetrics. reportMetrics drops failed, errored, IP-addressed, test-host and
 * static-resource requests, derives the timings, sends the model to PerformanceConfig.logger and
 * clears the fields. responseBodyEnd also posts the request's byte counts to FlowMonitorManager.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkperformance;

import android.text.TextUtils;

import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.xmnetmonitor.core.UrlUtils;
import com.ximalaya.ting.android.xmnetmonitor.networkflowmonitor.FlowMonitorManager;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class NetworkPerformanceListener extends EventListener {
    private static final String TAG = NetworkPerformanceListener.class.getSimpleName();
    /**
     * OkHttp asks this factory for a listener as each call is created, so the timing fields are
     * not shared between calls. LISTENERS is a WeakHashMap guarded by its own monitor, so an entry
     * goes away once its call is garbage collected.
     */
    public static final EventListener.Factory FACTORY = new EventListener.Factory() {
        @Override
        public final EventListener create(Call call) {
            AppMethodBeat.i(4879);
            NetworkPerformanceListener networkPerformanceListener = new NetworkPerformanceListener();
            synchronized (LISTENERS) {
                LISTENERS.put(call, networkPerformanceListener);
            }
            AppMethodBeat.o(4879);
            return networkPerformanceListener;
        }
    };
    private static final Object LOCK;
    // The listener FACTORY made for each live call, so code holding only the call reaches it.
    private static final java.util.Map<Call, NetworkPerformanceListener> LISTENERS = new java.util.WeakHashMap<>();

    /**
     * Returns null for a null call, for a call whose listener did not come from FACTORY, or once
     * the call's entry has been collected.
     */
    public static NetworkPerformanceListener of(Call call) {
        synchronized (LISTENERS) {
            return call == null ? null : LISTENERS.get(call);
        }
    }
    /**
     * Set at dnsStart rather than at callStart, so dnsTime covers only the lookup. If no lookup
     * happens it stays zero, and dnsEnd leaves dnsTime alone.
     */
    private long callStartTime;
    private long dnsTime;
    private long connectStartTime;
    private long secureConnectStartTime;
    private long secureConnectEndTime;
    private long connectEndTime;
    private long connectFailedTime;
    private long connectionTime;
    private long connectionReleasedTime;
    private long requestHeadersStartTime;
    private long requestHeadersDuration;
    private long requestBodyStartTime;
    private long requestBodyDuration;
    private long responseHeadersStartTime;
    private long responseHeadersDuration;
    private long responseBodyStartTime;
    private long responseBodyDuration;
    /**
     * Filled by connectFailed or callFailed. Any non-empty value makes reportMetrics discard the
     * call.
     */
    public String errorMessage;
    private int responseCode;
    private long requestHeaderCount;
    private long requestBodyCount;
    private long responseHeaderCount;
    private long responseBodyCount;
    /**
     * Holds the URL scheme from callStart, replaced by "http2" when connectEnd or connectFailed
     * reports HTTP/2. It becomes the first part of model.url.
     */
    private String protocol;
    /**
     * One model per listener, refilled and handed to the logger on each report.
     */
    private NetworkPerformanceModel model;
    private String requestUrl;
    public String host;
    private boolean enabled;
    private boolean debugEnabled;
    private boolean firstEvent;
    private int lastEventKind;
    public int mode;
    private StringBuilder eventLog;

    static {
        AppMethodBeat.i(4932);
        LOCK = new Object();
        AppMethodBeat.o(4932);
    }

    /**
     * Copies enabled and debugMode from PerformanceConfig once, so later config changes do not
     * reach calls already in flight.
     */
    private NetworkPerformanceListener() {
        AppMethodBeat.i(4909);
        this.eventLog = new StringBuilder();
        this.firstEvent = true;
        this.lastEventKind = -1;
        this.model = new NetworkPerformanceModel();
        this.enabled = PerformanceConfig.getInstance().enabled;
        this.debugEnabled = PerformanceConfig.getInstance().debugMode;
        AppMethodBeat.o(4909);
    }

    private void reportMetrics() {
        AppMethodBeat.i(4910);
        if (!this.enabled) {
            AppMethodBeat.o(4910);
        } else if (TextUtils.isEmpty(this.requestUrl) || this.responseCode >= 400 || !TextUtils.isEmpty(this.errorMessage) || TextUtils.isEmpty(this.protocol)) {
            resetMetrics();
            AppMethodBeat.o(4910);
        } else {
            // A host set through the public field takes priority over the one parsed from the URL.
            // Hosts that are IP addresses, contain a colon, or match UrlUtils.isTestHost are not
            // reported.
            String host = !TextUtils.isEmpty(this.host) ? this.host : UrlUtils.extractHost(this.requestUrl);
            if (TextUtils.isEmpty(host) || UrlUtils.isIpAddress(host) || host.contains(":") || UrlUtils.isTestHost(host)) {
                resetMetrics();
                AppMethodBeat.o(4910);
            } else {
                boolean isStaticResource = UrlUtils.isStaticResource(this.requestUrl);
                // The path is taken relative to the host parsed from the URL, even when the host
                // field overrides the host used in the report.
                String path = UrlUtils.extractPath(this.requestUrl, UrlUtils.extractHost(this.requestUrl));
                if (isStaticResource || TextUtils.isEmpty(path)) {
                    resetMetrics();
                    AppMethodBeat.o(4910);
                } else {
                    long dnsTime = this.dnsTime;
                    long connectTime = this.connectionTime;
                    long contentTime = this.responseBodyDuration;
                    // ttfb sums the request-header, request-body and response-header phases.
                    // latency adds DNS and connect time but not contentTime. For example, dns 20,
                    // connect 30 and phases of 5, 10 and 40 give ttfb 55 and latency 105.
                    long ttfb = this.requestHeadersDuration + this.requestBodyDuration + this.responseHeadersDuration;
                    long totalTime = dnsTime + connectTime + ttfb;
                    // System.currentTimeMillis follows the wall clock, so a clock change during a
                    // call can make a duration negative. Such samples are dropped.
                    if (dnsTime < 0L || connectTime < 0L || contentTime < 0L || ttfb < 0L || totalTime < 0L) {
                        resetMetrics();
                        AppMethodBeat.o(4910);
                    } else {
                        try {
                            this.model.code = this.responseCode;
                            // Joins protocol, host and path with "###". For example, protocol
                            // "http2" and host "example.com" give "http2###example.com###"
                            // followed by the path.
                            this.model.url = this.protocol + "###" + host + "###" + path;
                            this.model.dnsTime = dnsTime;
                            this.model.connectionTime = connectTime;
                            this.model.ttfb = ttfb;
                            this.model.contentTime = contentTime;
                            this.model.latency = totalTime;
                            if (!TextUtils.isEmpty(this.errorMessage)) {
                                this.model.exceptionMessage = this.errorMessage;
                            }
                            this.model.requestHeaderCount = this.requestHeaderCount;
                            this.model.requestBodyCount = this.requestBodyCount;
                            this.model.responseHeaderCount = this.responseHeaderCount;
                            this.model.responseBodyCount = this.responseBodyCount;
                            if (this.debugEnabled) {
                                Logger.log(TAG, "network performance : " + model.serialize());
                            }
                            IModuleLogger iModuleLogger = PerformanceConfig.getInstance().logger;
                            if (iModuleLogger != null) {
                                iModuleLogger.log("network", "apm", "network", this.model);
                            }
                            // Clears the per-request state so a later exchange on the same
                            // listener starts from zero.
                            this.resetMetrics();
                            AppMethodBeat.o(4910);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            AppMethodBeat.o(4910);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the fields to their idle values. responseCode becomes 1000, which is at least 400,
     * so reportMetrics drops the next sample unless responseHeadersEnd records a real code first.
     * protocol falls back to "http" until callStart or connectEnd sets it.
     */
    private void resetMetrics() {
        this.callStartTime = 0L;
        this.dnsTime = 0L;
        this.connectStartTime = 0L;
        this.secureConnectStartTime = 0L;
        this.secureConnectEndTime = 0L;
        this.connectEndTime = 0L;
        this.connectFailedTime = 0L;
        this.connectionTime = 0L;
        this.connectionReleasedTime = 0L;
        this.requestHeadersStartTime = 0L;
        this.requestHeadersDuration = 0L;
        this.requestBodyStartTime = 0L;
        this.requestBodyDuration = 0L;
        this.responseHeadersStartTime = 0L;
        this.responseHeadersDuration = 0L;
        this.responseBodyStartTime = 0L;
        this.responseBodyDuration = 0L;
        this.errorMessage = "";
        this.responseCode = 1000;
        this.requestHeaderCount = 0L;
        this.requestBodyCount = 0L;
        this.responseHeaderCount = 0L;
        this.responseBodyCount = 0L;
        this.protocol = "http";
    }

    // kind 3 marks the end of a call (callEnd, callFailed, connectFailed)
    public final void recordEvent(String name, int startEndMode) {
        AppMethodBeat.i(4911);
        // Back-to-back end events are logged once. A callFailed right after connectFailed (both
        // kind 3) neither appends its name nor reports again, so one failure gives at most one
        // report.
        if (this.lastEventKind != 3 || startEndMode != 3) {
            this.eventLog.append(name).append("\n");
        }
        // An end event reports only if something was logged and the previous event was not itself
        // an end. The log starts afresh either way. For a normal call, responseBodyEnd (kind 1)
        // followed by callEnd (kind 3) reports once.
        if (startEndMode == 3) {
            if (this.eventLog.length() > 0 && this.lastEventKind != 3) {
                this.reportMetrics();
            }
            this.eventLog = new StringBuilder();
        } else if (startEndMode == 0 && !this.firstEvent && this.lastEventKind != 3) {
            if (this.eventLog.length() > 0) {
                this.reportMetrics();
            }
            this.eventLog = new StringBuilder();
        }
        this.firstEvent = false;
        this.lastEventKind = startEndMode;
        AppMethodBeat.o(4911);
    }

    @Override
    public final void callStart(Call call) {
        AppMethodBeat.i(4912);
        super.callStart(call);
        // The scheme stored here is what gets reported as the protocol, unless connectEnd later
        // sees HTTP/2.
        this.requestUrl = call.request().url().toString();
        this.protocol = call.request().url().scheme();
        AppMethodBeat.o(4912);
    }

    @Override
    public final void dnsStart(Call call, String domainName) {
        AppMethodBeat.i(4913);
        super.dnsStart(call, domainName);
        this.callStartTime = System.currentTimeMillis();
        this.recordEvent("dnsStart", 1);
        AppMethodBeat.o(4913);
    }

    @Override
    public final void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        AppMethodBeat.i(4914);
        super.dnsEnd(call, domainName, inetAddressList);
        // The guard means a dnsEnd without a matching dnsStart leaves dnsTime at zero instead of
        // storing a timestamp-sized value.
        if (this.callStartTime != 0L) {
            this.dnsTime = System.currentTimeMillis() - this.callStartTime;
        }
        this.recordEvent("dnsEnd", 1);
        AppMethodBeat.o(4914);
    }

    @Override
    public final void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        AppMethodBeat.i(4915);
        super.connectStart(call, inetSocketAddress, proxy);
        this.connectStartTime = System.currentTimeMillis();
        this.recordEvent("connectStart", 1);
        AppMethodBeat.o(4915);
    }

    @Override
    public final void secureConnectStart(Call call) {
        AppMethodBeat.i(4916);
        super.secureConnectStart(call);
        this.recordEvent("secureConnectStart", 1);
        AppMethodBeat.o(4916);
    }

    @Override
    public final void secureConnectEnd(Call call, Handshake handshake) {
        AppMethodBeat.i(4917);
        super.secureConnectEnd(call, handshake);
        this.recordEvent("secureConnectEnd", 1);
        AppMethodBeat.o(4917);
    }

    @Override
    public final void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        AppMethodBeat.i(4918);
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        // Only HTTP/2 changes the label; HTTP/1.1 connections keep the URL scheme.
        if (protocol == Protocol.HTTP_2) {
            this.protocol = "http2";
        }
        this.recordEvent("connectEnd", 1);
        AppMethodBeat.o(4918);
    }

    @Override
    public final void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        AppMethodBeat.i(4919);
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        if (protocol == Protocol.HTTP_2) {
            this.protocol = "http2";
        }
        // A failure with no message leaves errorMessage unchanged. Either way, recordEvent treats
        // the failed connect as the end of the call.
        if (!TextUtils.isEmpty(ioe.getMessage())) {
            this.errorMessage = ioe.getMessage();
        }
        this.recordEvent("connectFailed", 3);
        AppMethodBeat.o(4919);
    }

    @Override
    public final void connectionAcquired(Call call, Connection connect) {
        AppMethodBeat.i(4920);
        super.connectionAcquired(call, connect);
        // A pooled connection skips connectStart, so connectStartTime is zero and connectionTime
        // stays zero for that call.
        if (0L != this.connectStartTime) {
            this.connectionTime = System.currentTimeMillis() - this.connectStartTime;
        }
        this.recordEvent("connectionAcquired", 1);
        AppMethodBeat.o(4920);
    }

    @Override
    public final void connectionReleased(Call call, Connection connect) {
        AppMethodBeat.i(4921);
        super.connectionReleased(call, connect);
        this.recordEvent("connectionReleased", 1);
        AppMethodBeat.o(4921);
    }

    @Override
    public final void requestHeadersStart(Call call) {
        AppMethodBeat.i(4922);
        super.requestHeadersStart(call);
        this.requestHeadersStartTime = System.currentTimeMillis();
        this.recordEvent("requestHeadersStart", 1);
        AppMethodBeat.o(4922);
    }

    @Override
    public final void requestHeadersEnd(Call call, Request request) {
        AppMethodBeat.i(4923);
        super.requestHeadersEnd(call, request);
        // Stores the header size as computed by OkHttp's Headers.byteCount.
        this.requestHeaderCount = request.headers().byteCount();
        if (0L != this.requestHeadersStartTime) {
            this.requestHeadersDuration = System.currentTimeMillis() - this.requestHeadersStartTime;
        }
        this.recordEvent("requestHeadersEnd", 1);
        AppMethodBeat.o(4923);
    }

    @Override
    public final void requestBodyStart(Call call) {
        AppMethodBeat.i(4924);
        super.requestBodyStart(call);
        this.requestBodyStartTime = System.currentTimeMillis();
        this.recordEvent("requestBodyStart", 1);
        AppMethodBeat.o(4924);
    }

    @Override
    public final void requestBodyEnd(Call call, long byteCount) {
        AppMethodBeat.i(4925);
        super.requestBodyEnd(call, byteCount);
        this.requestBodyCount = byteCount;
        if (this.requestBodyStartTime != 0L) {
            this.requestBodyDuration = System.currentTimeMillis() - this.requestBodyStartTime;
        }
        this.recordEvent("requestBodyEnd", 1);
        AppMethodBeat.o(4925);
    }

    @Override
    public final void responseHeadersStart(Call call) {
        AppMethodBeat.i(4926);
        super.responseHeadersStart(call);
        this.responseHeadersStartTime = System.currentTimeMillis();
        this.recordEvent("responseHeadersStart", 1);
        AppMethodBeat.o(4926);
    }

    @Override
    public final void responseHeadersEnd(Call call, Response response) {
        AppMethodBeat.i(4927);
        super.responseHeadersEnd(call, response);
        // A code of 400 or more makes reportMetrics discard the call.
        this.responseCode = response.code();
        if (0L != this.responseHeadersStartTime) {
            this.responseHeadersDuration = System.currentTimeMillis() - this.responseHeadersStartTime;
        }
        this.responseHeaderCount = response.headers().byteCount();
        this.recordEvent("responseHeadersEnd", 1);
        AppMethodBeat.o(4927);
    }

    @Override
    public final void responseBodyStart(Call call) {
        AppMethodBeat.i(4928);
        super.responseBodyStart(call);
        this.responseBodyStartTime = System.currentTimeMillis();
        this.recordEvent("responseBodyStart", 1);
        AppMethodBeat.o(4928);
    }

    @Override
    public final void responseBodyEnd(Call call, long byteCount) {
        String path;
        AppMethodBeat.i(4929);
        super.responseBodyEnd(call, byteCount);
        this.responseBodyCount = byteCount;
        if (this.responseBodyStartTime != 0L) {
            this.responseBodyDuration = System.currentTimeMillis() - this.responseBodyStartTime;
        }
        // The flow record is built here, apart from the reportMetrics filters. It needs a URL, a
        // host and a path, and it skips IP hosts and hosts that contain a colon.
        String requestUrl = this.requestUrl;
        if (!TextUtils.isEmpty(requestUrl)) {
            String host = UrlUtils.extractHost(requestUrl);
            if (!TextUtils.isEmpty(host)) {
                // Every host containing "xmcdn" is given the path "group" instead of each file's
                // own path.
                if (host.contains("xmcdn")) {
                    path = "group";
                } else {
                    path = UrlUtils.extractPath(requestUrl, host);
                }
                if (!TextUtils.isEmpty(path) && !UrlUtils.isIpAddress(host) && !host.contains(":")) {
                    FlowMonitorManager flowMonitorManager = FlowMonitorManager.FlowMonitorHolder.getInstance();
                    // Totals include headers: a 1200-byte body with 300 header bytes records 1500
                    // received bytes.
                    long receivedBytes = this.responseBodyCount + this.responseHeaderCount;
                    long sentBytes = this.requestBodyCount + this.requestHeaderCount;
                    // Posts only while FlowMonitorManager is started and its upload thread is
                    // alive, so the work runs on that thread. Otherwise these bytes are not
                    // recorded.
                    if (flowMonitorManager.started && flowMonitorManager.uploadHandler != null && flowMonitorManager.uploadThread != null && flowMonitorManager.uploadThread.isAlive()) {
                        flowMonitorManager.uploadHandler.post(flowMonitorManager.new FlowRunnable(host, requestUrl, path, receivedBytes, sentBytes));
                    }
                }
            }
        }
        this.recordEvent("responseBodyEnd", 1);
        AppMethodBeat.o(4929);
    }

    @Override
    public final void callEnd(Call call) {
        AppMethodBeat.i(4930);
        super.callEnd(call);
        // Kind 3 makes recordEvent report the call's metrics.
        this.recordEvent("callEnd", 3);
        AppMethodBeat.o(4930);
    }

    @Override
    public final void callFailed(Call call, IOException ioe) {
        AppMethodBeat.i(4931);
        super.callFailed(call, ioe);
        // Keeps any message already set by connectFailed, so the first failure reason is the one
        // retained.
        if (TextUtils.isEmpty(this.errorMessage) && !TextUtils.isEmpty(ioe.getMessage())) {
            this.errorMessage = ioe.getMessage();
        }
        this.recordEvent("callFailed", 3);
        AppMethodBeat.o(4931);
    }
}
