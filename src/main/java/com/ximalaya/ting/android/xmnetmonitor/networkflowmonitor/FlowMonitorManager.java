/*
 * Collects app network traffic per request and stores it through a file cache that merges records
 * and hands them to an upload callback. start sets up a "flow_upload" HandlerThread and the
 * NetFileCache. In the main process it also arms NetworkFlowCounter, and it arms FlowStatCollector
 * with the current network type and a change listener. Each FlowRunnable adds one request to
 * FlowStatCollector and then decides whether to clear or save the cache. A save combines the
 * system counter and a collector snapshot into a FlowUploadData covering a time window, and stop
 * removes the listeners and quits the thread.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkflowmonitor;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.util.ProcessUtil;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmnetmonitor.cache.NetFileCache;
import com.ximalaya.ting.android.xmnetmonitor.core.NetworkStatusManager;
import com.ximalaya.ting.android.xmnetmonitor.core.UrlUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;
import com.ximalaya.ting.android.xmutil.NetworkType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 流量统计管理类
 */

public final class FlowMonitorManager {
    /**
     * FlowRunnable.run reads this without the lock; volatile makes the writes from start and stop
     * visible there.
     */
    public volatile boolean started = false;

    Context appContext;
    NetFileCache fileCache;
    /**
     * Time of start or of the last cache write; a save becomes due once more than 60 s have passed
     * since it.
     */
    long lastSaveTime;
    /**
     * When true, each run also adds to testSendCost/testReceiveCost. Those totals are only logged,
     * and they are reset whenever a cached record is uploaded.
     */
    boolean costCollecting;
    long lastUploadTime = System.currentTimeMillis();// 上次写入缓存的时间，作为下一段数据的起始时间
    /**
     * Replaced on every start call and set to null by stop.
     */
    FlowUploadCallback uploadCallback;
    static long testSendCost = 0;
    static long testReceiveCost = 0;

    private FlowMonitorManager() {
        AppMethodBeat.i(4937);
        AppMethodBeat.o(4937);
    }

    /**
     * The single instance is built in the holder's static initialiser, so it exists as soon as the
     * holder class is first used.
     */
    public static final class FlowMonitorHolder {
        private static FlowMonitorManager instance;

        static {
            AppMethodBeat.i(4897);
            instance = new FlowMonitorManager();
            AppMethodBeat.o(4897);
        }

        public static FlowMonitorManager getInstance() {
            return instance;
        }
    }

    /**
     * 把 first 和 second 的流量累加到 target 中，mergeUrlData 为 true 时同时合并按url统计的数据
     */
    static void mergeFlowData(FlowData target, FlowData first, FlowData second, boolean mergeUrlData) {
        // Adds the totals of first and second into target; either source may be null. Only the
        // sources' cost fields are null-checked, so target.totalSendCost and totalReceiveCost must
        // already be non-null.
        AppMethodBeat.i(4940);
        if (first != null) {
            if (first.totalSendCost != null) {
                target.totalSendCost.wifi += first.totalSendCost.wifi;
                target.totalSendCost.mobile += first.totalSendCost.mobile;
            }
            if (first.totalReceiveCost != null) {
                target.totalReceiveCost.wifi += first.totalReceiveCost.wifi;
                target.totalReceiveCost.mobile += first.totalReceiveCost.mobile;
            }
            target.totalCost += first.totalCost;
            if (mergeUrlData) {
                List<FlowData.FlowUrlFlowData> firstUrlData = first.data;
                if (firstUrlData != null && firstUrlData.size() > 0) {
                    // target.data becomes first's own list, so appending second's entries below
                    // also grows first.data. For example, 2 entries in first and 3 in second leave
                    // all 5 in that one list.
                    target.data = firstUrlData;
                }
            }
        }
        if (second != null) {
            if (second.totalReceiveCost != null) {
                target.totalReceiveCost.wifi += second.totalReceiveCost.wifi;
                target.totalReceiveCost.mobile += second.totalReceiveCost.mobile;
            }
            if (second.totalSendCost != null) {
                target.totalSendCost.wifi += second.totalSendCost.wifi;
                target.totalSendCost.mobile += second.totalSendCost.mobile;
            }
            target.totalCost += second.totalCost;
            if (mergeUrlData) {
                List<FlowData.FlowUrlFlowData> secondUrlData = second.data;
                // When mergeUrlData is true, target.data must be non-null here. If it is still
                // empty because first had no entries, second's list is taken as is.
                if (target.data.size() > 0) {
                    if (secondUrlData != null && secondUrlData.size() > 0) {
                        target.data.addAll(secondUrlData);
                        AppMethodBeat.o(4940);
                        return;
                    }
                } else {
                    target.data = second.data;
                }
            }
        }
        AppMethodBeat.o(4940);
    }

    /**
     * 统计的数据通过 uploadCallback 获取
     */
    final synchronized void start(Context context, boolean mCostCollecting, FlowUploadCallback callback) {
        // A repeat call replaces only the callback and context. The thread, cache, collection mode
        // and counters are set up only while not started.
        AppMethodBeat.i(4938);
        if (context == null) {
            AppMethodBeat.o(4938);
            return;
        }
        uploadCallback = callback;
        appContext = context.getApplicationContext();
        if (!started) {
            costCollecting = mCostCollecting;
            lastSaveTime = System.currentTimeMillis();
            uploadThread = new HandlerThread("flow_upload");
            uploadThread.start();
            uploadHandler = new Handler(uploadThread.getLooper());

            fileCache = new NetFileCache(appContext, "flowdatacache", cacheCallback);

            costCollecting = mCostCollecting;

            // The uid-wide counter is armed only in the main process and only if it is not already
            // active. It records the app uid's baseline TrafficStats byte counts.
            if (ProcessUtil.isMainProcess(appContext)) {
                NetworkFlowCounter networkFlowCounter = NetworkFlowCounter.InstanceHolder.instance;
                if (appContext != null && !networkFlowCounter.active) {
                    networkFlowCounter.active = true;
                    networkFlowCounter.uid = NetworkFlowCounter.getAppUid(appContext);
                    networkFlowCounter.lastRxBytes = TrafficStats.getUidRxBytes(networkFlowCounter.uid);
                    networkFlowCounter.lastTxBytes = TrafficStats.getUidTxBytes(networkFlowCounter.uid);
                    // If a network is available but is neither mobile nor wifi, currentNetType is
                    // left unchanged; the same holds for the collector below.
                    if (NetworkType.isNetworkAvailable(appContext)) {
                        if (NetworkType.isMobile(appContext)) {
                            networkFlowCounter.currentNetType = "mobile";
                        } else if (NetworkType.isWifi(appContext)) {
                            networkFlowCounter.currentNetType = "wifi";
                        }
                    } else {
                        networkFlowCounter.currentNetType = "notnet";
                    }
                    NetworkStatusManager.InstanceHolder.getInstance().addListener(networkFlowCounter.netTypeListener);
                }
            }

            FlowStatCollector flowStatCollector = FlowStatCollector.FlowStatCollectorHolder.instance;
            if (appContext != null && !flowStatCollector.started) {
                flowStatCollector.context = appContext;
                flowStatCollector.started = true;
                if (NetworkType.isNetworkAvailable(appContext)) {
                    if (NetworkType.isMobile(appContext)) {
                        flowStatCollector.netType = "mobile";
                    } else if (NetworkType.isWifi(appContext)) {
                        flowStatCollector.netType = "wifi";
                    }
                } else {
                    flowStatCollector.netType = "notnet";
                }
                NetworkStatusManager.InstanceHolder.getInstance().addListener(flowStatCollector.netTypeListener);
            }

            NetworkStatusManager.InstanceHolder.getInstance().register(context);
            started = true;
        }
        AppMethodBeat.o(4938);
    }

    final synchronized void stop() {
        AppMethodBeat.i(4939);
        // appContext is set only by start, so calling stop before any start does nothing.
        if (appContext == null) {
            AppMethodBeat.o(4939);
            return;
        }
        if (started) {
            if (ProcessUtil.isMainProcess(appContext)) {
                NetworkFlowCounter networkFlowCounter = NetworkFlowCounter.InstanceHolder.instance;
                if (networkFlowCounter.active) {
                    NetworkStatusManager.InstanceHolder.getInstance().removeListener(networkFlowCounter.netTypeListener);
                    networkFlowCounter.active = false;
                }
            }

            FlowStatCollector flowStatCollector = FlowStatCollector.FlowStatCollectorHolder.instance;
            if (flowStatCollector.started) {
                NetworkStatusManager.InstanceHolder.getInstance().removeListener(flowStatCollector.netTypeListener);
                flowStatCollector.started = false;
            }

            // uploadHandler still refers to the quit thread's looper until the next start replaces
            // both the thread and the handler.
            uploadCallback = null;
            uploadThread.quit();
            started = false;
        }
        AppMethodBeat.o(4939);
    }

    public HandlerThread uploadThread;
    public Handler uploadHandler;

    /**
     * One request's traffic, captured at construction and added to the shared statistics when run
     * executes.
     */
    public class FlowRunnable implements Runnable {
        private static final JoinPoint.StaticPart runStaticPart;
        String host;
        String url;
        String path;
        long receiveBytes;
        long sendBytes;

        static {
            // Builds an AspectJ static join point describing run; every run uses it to record its
            // call site through CallLocationRecorder.
            AppMethodBeat.i(4985);
            Factory factory = new Factory("FlowMonitorManager.java", FlowRunnable.class);
            runStaticPart = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "run",
                            "com.ximalaya.ting.android.xmnetmonitor.networkflowmonitor.FlowMonitorManager$FlowRunnable", "", "",
                            "", "void"), 235);
            AppMethodBeat.o(4985);
        }

        public FlowRunnable(String host, String url, String path, long receiveBytes, long sendBytes) {
            this.host = host;
            this.url = url;
            this.path = path;
            this.receiveBytes = receiveBytes;
            this.sendBytes = sendBytes;
        }

        @Override
        public void run() {
            AppMethodBeat.i(4984);
            JoinPoint joinPoint = Factory.makeJP(runStaticPart, this, this);
            try {
                CallLocationRecorder.getInstance();
                CallLocationRecorder.recordCallSite(joinPoint);
                try {
                    // A runnable that executes after stop does nothing.
                    if (!started) {
                        return;
                    }

                    if (costCollecting) {
                        testSendCost += sendBytes;
                        testReceiveCost += receiveBytes;
                    }

                    FlowStatCollector flowStatCollector = FlowStatCollector.FlowStatCollectorHolder.instance;

                    // break record skips only the rest of this block. Control still reaches the
                    // cache-size and save checks below, so a filtered request can still trigger a
                    // save.
                    record:
                    {
                        Logger.log("UseHttpEventListenerApi",
                                host + "  " + url + "  " + path + " " + receiveBytes + "  " + sendBytes + "  " + flowStatCollector.started);
                        /**
                         * Skips the request when the collector is stopped, url or host is empty,
                         * no bytes moved, or UrlUtils.isTestHost accepts the host.
                         */
                        if (!flowStatCollector.started || TextUtils.isEmpty(url) || receiveBytes == 0 && sendBytes == 0
                                || TextUtils.isEmpty(host) || UrlUtils.isTestHost(host)) {
                            break record;
                        }
                        // 之前无网络时重新获取当前网络类型
                        if ("notnet".equals(flowStatCollector.netType)) {
                            if (NetworkType.isNetworkAvailable(flowStatCollector.context)) {
                                if (NetworkType.isMobile(flowStatCollector.context)) {
                                    flowStatCollector.netType = "mobile";
                                } else if (NetworkType.isWifi(flowStatCollector.context)) {
                                    flowStatCollector.netType = "wifi";
                                }
                            } else {
                                flowStatCollector.netType = "notnet";
                            }
                        }
                        /**
                         * Also rejects a null type, as left when the network at start was neither
                         * mobile nor wifi.
                         */
                        if (TextUtils.isEmpty(flowStatCollector.netType) || "notnet".equals(flowStatCollector.netType)) {
                            Logger.log("UseHttpEventListenerApi", "netType in valid " + url);
                            break record;
                        }

                        /**
                         * Only mobile or wifi reach this point, so every byte counted in totalCost
                         * also lands in exactly one of the two type pairs.
                         */
                        flowStatCollector.totalCost += receiveBytes;
                        flowStatCollector.totalCost += sendBytes;
                        if ("mobile".equals(flowStatCollector.netType)) {
                            flowStatCollector.mobileReceiveBytes += receiveBytes;
                            flowStatCollector.mobileSendBytes += sendBytes;
                        } else if ("wifi".equals(flowStatCollector.netType)) {
                            flowStatCollector.wifiReceiveBytes += receiveBytes;
                            flowStatCollector.wifiSendBytes += sendBytes;
                        }

                        // 小于1M的请求按 host/path 合并统计，大请求单独记录完整url
                        String flowUrl;
                        boolean mergeByPath;
                        /**
                         * Example: 300,000 received plus 2,000 sent is 302,000, below 1,048,576,
                         * so the key is host + "/" + path and can merge with earlier entries. A 2
                         * MB download is listed under its full url.
                         */
                        if (receiveBytes + sendBytes < 1024 * 1024) {
                            flowUrl = host + "/" + path;
                            mergeByPath = true;
                        } else {
                            flowUrl = url;
                            mergeByPath = false;
                        }
                        if (TextUtils.isEmpty(flowUrl)) {
                            Logger.log("UseHttpEventListenerApi", "flowUrl is null " + url);
                            break record;
                        }
                        Logger.log("UseHttpEventListenerApi", "valid url " + flowUrl);

                        FlowData.FlowUrlFlowData flowUrlData = new FlowData.FlowUrlFlowData();
                        /**
                         * A small request joins an existing entry only if both the key and the
                         * network type match. The same host/path seen on wifi and on mobile stays
                         * as two entries, and large requests always get a new entry.
                         */
                        if (mergeByPath) {
                            boolean found = false;
                            Iterator<FlowData.FlowUrlFlowData> iterator = flowStatCollector.urlFlows.iterator();
                            while (iterator.hasNext()) {
                                FlowData.FlowUrlFlowData item = iterator.next();
                                if (flowUrl.equals(item.url) && item.netType.equals(flowStatCollector.netType)) {
                                    item.receiveCost += receiveBytes;
                                    item.sendCost += sendBytes;
                                    found = true;
                                    break;
                                }
                            }
                            if (found) {
                                break record;
                            }
                        }
                        /**
                         * cacheBytes grows only when a new entry is added, by the key's length in
                         * the platform default charset. It therefore tracks the size of the stored
                         * URL keys, not the traffic.
                         */
                        flowStatCollector.cacheBytes += flowUrl.getBytes().length;
                        flowUrlData.url = flowUrl;
                        flowUrlData.receiveCost = receiveBytes;
                        flowUrlData.sendCost = sendBytes;
                        flowUrlData.netType = flowStatCollector.netType;
                        flowStatCollector.urlFlows.add(flowUrlData);
                    }

                    long flowStatCache = FlowStatCollector.FlowStatCollectorHolder.instance.cacheBytes;

                    // Once the collector's key bytes plus the cached file exceed 12,288 bytes, the
                    // file cache is emptied and saved records not yet uploaded are lost. The
                    // in-memory collector is kept.
                    if (flowStatCache + fileCache.getFileSize() > (12 * 1024)) {
                        Logger.log("FlowMonitorManager","(cacheSize + fileCache.getFileSize()) > 14 * 1024) " + flowStatCache + "   " + fileCache.getFileSize());
                        fileCache.clear();
                    }

                    // A save is due once the key bytes exceed 5,120 or more than 60,000 ms have
                    // passed since lastSaveTime. For example, 3,000 key bytes 70 s after the last
                    // save still trigger one.
                    if (flowStatCache > 5 * 1024 || (System.currentTimeMillis() - lastSaveTime) > 60 * 1000) {
                        FlowData systemData = null;
                        // System totals are read only in the main process, the only place where
                        // start armed the counter.
                        if (ProcessUtil.isMainProcess(appContext)) {
                            systemData = NetworkFlowCounter.InstanceHolder.instance.collectFlowData();
                        }

                        FlowData flowStatics = null;
                        // A totalCost of zero means no request was accepted since the last
                        // snapshot, so the collector is left untouched.
                        if (FlowStatCollector.FlowStatCollectorHolder.instance.totalCost != 0) {
                            flowStatics = FlowStatCollector.FlowStatCollectorHolder.instance.takeSnapshot();
                        }

                        // When there is nothing to save, the window start moves forward but
                        // lastSaveTime does not, so the time condition stays met on later runs.
                        if (systemData == null && flowStatics == null) {
                            lastUploadTime = System.currentTimeMillis();
                            return;
                        }
                        FlowUploadData data = new FlowUploadData();
                        if (ProcessUtil.isMainProcess(appContext) && systemData != null) {
                            data.system = systemData;
                        }
                        if (flowStatics != null) {
                            data.statistics = flowStatics;
                        }
                        // The window runs from the previous save or empty check (or from
                        // construction) up to now. mergeData joins such windows end to end.
                        data.timeEnd = System.currentTimeMillis();
                        data.timeStart = lastUploadTime;

                        fileCache.saveData(data.serialize());

                        lastUploadTime = System.currentTimeMillis();

                        Logger.log("FlowMonitorManager", "file cache save  sendCostTest " + testSendCost + " receiveCostTest " + testReceiveCost+" systemCost"+NetworkFlowCounter.InstanceHolder.instance.totalBytes);
                        lastSaveTime = System.currentTimeMillis();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log("FlowMonitorManager", "FlowRunnable run " + e.toString());
                }
            } finally {
                CallLocationRecorder.getInstance();
                AppMethodBeat.o(4984);
            }
        }
    }

    /**
     * Callbacks given to NetFileCache: merge two cached JSON records, hand a cached record to
     * uploadCallback, and check that a record parses.
     */
    private NetFileCache.CacheCallback cacheCallback = new NetFileCache.CacheCallback() {

        // pre supplies timeStart and next supplies timeEnd, so pre must be the earlier record.
        // Statistics get summed totals and joined URL lists, while system gets summed totals only,
        // and only in the main process. Any parse failure or null record is caught and yields an
        // empty string.
        @Override
        public String mergeData(String pre, String next) {
            AppMethodBeat.i(4992);
            try {
                Gson gson = new Gson();
                FlowUploadData flowUploadData1 = gson.fromJson(pre, FlowUploadData.class);
                FlowUploadData flowUploadData2 = gson.fromJson(next, FlowUploadData.class);

                FlowUploadData flowUploadData = new FlowUploadData();

                FlowData flowData = new FlowData();
                flowData.totalSendCost = new FlowData.FlowCostWithNetType();
                flowData.totalReceiveCost = new FlowData.FlowCostWithNetType();
                // The empty list means mergeFlowData never meets a null target list when it
                // appends or substitutes URL entries.
                flowData.data = new ArrayList<>();
                FlowMonitorManager.mergeFlowData(flowData, flowUploadData1.statistics, flowUploadData2.statistics, true);
                flowUploadData.statistics = flowData;

                if (ProcessUtil.isMainProcess(appContext)) {
                    FlowData flowData2 = new FlowData();
                    flowData2.totalReceiveCost = new FlowData.FlowCostWithNetType();
                    flowData2.totalSendCost = new FlowData.FlowCostWithNetType();
                    // Passing false limits system data to totals, so flowData2.data stays null.
                    FlowMonitorManager.mergeFlowData(flowData2, flowUploadData1.system, flowUploadData2.system, false);
                    flowUploadData.system = flowData2;
                }

                flowUploadData.timeStart = flowUploadData1.timeStart;
                flowUploadData.timeEnd = flowUploadData2.timeEnd;

                String result = flowUploadData.serialize();
                AppMethodBeat.o(4992);
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppMethodBeat.o(4992);
            return "";
        }

        // The test counters restart from zero each time a record is delivered. Exceptions from
        // parsing or from the callback are caught and printed, so they do not propagate into the
        // cache.
        @Override
        public void upload(String data) {
            AppMethodBeat.i(4993);
            try {
                FlowMonitorManager.testSendCost = 0;
                FlowMonitorManager.testReceiveCost = 0;
                Gson gson = new Gson();
                FlowUploadData flowUploadData = gson.fromJson(data, FlowUploadData.class);
                uploadCallback.onUpload(flowUploadData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            AppMethodBeat.o(4993);
        }

        // A record counts as valid when Gson parses it as FlowUploadData without throwing; the
        // parsed result itself is not inspected.
        @Override
        public boolean isValid(String data) {
            AppMethodBeat.i(4994);
            try {
                Gson gson = new Gson();
                gson.fromJson(data, FlowUploadData.class);
            } catch (Exception e) {
                e.printStackTrace();
                AppMethodBeat.o(4994);
                return false;
            }
            AppMethodBeat.o(4994);
            return true;
        }
    };
}
