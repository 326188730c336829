/*
 * Aggregates per-host CDN request outcomes and periodically submits them through the module
 * logger. report may be called from any thread and only posts a CdnErrorRunnable to a private
 * HandlerThread. The runnable filters the report and bumps per-host success and error counters,
 * plus per-host counts for each error string. When the submit interval has passed or more than 100
 * hosts are tracked, it logs every aggregate and clears both maps. The maps are touched only
 * inside run, so only the handler thread uses them. init must come before report, since reports
 * made while uninitialized are dropped; release stops the thread.
 */
package com.ximalaya.ting.android.xmnetmonitor.cdnerror;

import static com.ximalaya.ting.android.xmnetmonitor.cdnerror.ApmCdnErrorModule.MODULE_NAME;
import static com.ximalaya.ting.android.xmnetmonitor.cdnerror.CdnErrorModel.CDN_PROVIDER;
import static com.ximalaya.ting.android.xmnetmonitor.cdnerror.CdnErrorModel.ERROR_NUM;
import static com.ximalaya.ting.android.xmnetmonitor.cdnerror.CdnErrorModel.ERROR_TYPE;
import static com.ximalaya.ting.android.xmnetmonitor.cdnerror.CdnErrorModel.HOST;
import static com.ximalaya.ting.android.xmnetmonitor.cdnerror.CdnErrorModel.IP_TYPE;
import static com.ximalaya.ting.android.xmnetmonitor.cdnerror.CdnErrorModel.NUM;
import static com.ximalaya.ting.android.xmnetmonitor.cdnerror.CdnErrorModel.PROTOCOL;
import static com.ximalaya.ting.android.xmnetmonitor.cdnerror.CdnErrorModel.SUCCESS_NUM;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmnetmonitor.core.UrlUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class CdnErrorMonitor {

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile CdnErrorMonitor instance;

    private boolean initialized;
    private HandlerThread thread;
    private Handler handler;
    private boolean debug;
    private IModuleLogger logger;
    /**
     * Package-private so ApmCdnErrorModule can switch reporting on and off.
     */
    boolean enabled;

    /**
     * Minimum time in ms between submissions, measured against elapsedRealtime so wall-clock
     * changes do not shift it.
     */
    private long submitInterval;
    private long lastSubmitTime;
    /**
     * Wall-clock time of the previous submission, used only to compute the timestamp stamped on
     * records.
     */
    private long lastSubmitWallTime;

    /**
     * One record per host, holding successNum and errorNum.
     */
    private Map<String, CdnErrorModel> hostModels = new HashMap<>();

    /**
     * Per host, one record per distinct error string, counted in num.
     */
    private Map<String, Map<String, CdnErrorModel>> errorTypeModels = new HashMap<>();

    public static CdnErrorMonitor getInstance() {
        AppMethodBeat.i(5002);
        if (instance == null) {
            synchronized (CdnErrorMonitor.class) {
                if (instance == null) {
                    instance = new CdnErrorMonitor();
                }
            }
        }
        CdnErrorMonitor cdnErrorMonitor = instance;
        AppMethodBeat.o(5002);
        return cdnErrorMonitor;
    }

    private CdnErrorMonitor() {
        AppMethodBeat.i(5003);
        initialized = false;
        // One minute until init sets the real interval. Both submission clocks start here, so the
        // first window counts from when the singleton is created.
        submitInterval = 60 * 1000;
        lastSubmitTime = SystemClock.elapsedRealtime();
        lastSubmitWallTime = System.currentTimeMillis();
        AppMethodBeat.o(5003);
    }

    public final synchronized void init(IModuleLogger logger, boolean debug, ModuleConfig config) {
        AppMethodBeat.i(5004);
        // A second init while running is ignored, so the first logger, debug flag and interval
        // stay in effect until release.
        if (!initialized) {
            initialized = true;
            thread = new HandlerThread("post-cdn-error");
            thread.start();
            handler = new Handler(thread.getLooper());
            this.logger = logger;
            this.debug = debug;
            if (debug) {
                submitInterval = (1 * 60 * 1000);
            } else {
                // Outside debug the configured interval is floored at 600000 ms: a config of
                // 300000 becomes 600000, while 900000 is kept.
                if (config.getSubmitInterval() < (60 * 10 * 1000)) {
                    submitInterval = 60 * 10 * 1000;
                } else {
                    submitInterval = config.getSubmitInterval();
                }
            }
        }
        AppMethodBeat.o(5004);
    }

    public final synchronized void release() {
        AppMethodBeat.i(5005);
        if (initialized) {
            // quit discards pending messages, so queued reports that were not yet processed are
            // lost. The aggregated maps are kept, and a later init starts a fresh thread.
            thread.quit();
            initialized = false;
        }
        AppMethodBeat.o(5005);
    }

    public final void report(String host, boolean isSuccess, String errorString, String protocol, int ipType, String cdnProvider) {
        AppMethodBeat.i(5006);
        // Reports arriving before init or after release are dropped without being queued.
        if (!initialized) {
            AppMethodBeat.o(5006);
            return;
        }

        // Posting hands the work to the handler thread, so the caller never touches the maps.
        if (handler != null && thread != null && thread.isAlive()) {
            handler.post(new CdnErrorRunnable(host, isSuccess, errorString, protocol, ipType, cdnProvider));
        }
        AppMethodBeat.o(5006);
    }

    /**
     * Carries one report's values to the handler thread; as an inner class, its run method reads
     * and updates the monitor's fields directly.
     */
    class CdnErrorRunnable implements Runnable {

        // static join point of run(), handed to the CPU monitor on every execution
        private static final JoinPoint.StaticPart RUN_STATIC_PART;

        static {
            AppMethodBeat.i(4954);
            Factory factory = new Factory("CdnErrorMonitor.java", CdnErrorRunnable.class);
            RUN_STATIC_PART = factory.makeSJP("method-execution",
                    factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.xmnetmonitor.cdnerror.CdnErrorMonitor$CdnErrorRunnable",
                            "", "", "", "void"), 123);
            AppMethodBeat.o(4954);
        }

        /**
         * host
         */
        private String host;

        /**
         * 是否成功
         */
        private boolean isSuccess;

        /**
         * 错误错误类型
         */
        private String errorString;

        /**
         * 协议
         */
        private String protocol;

        /**
         * cdn厂商
         */
        private String cdnProvider;

        /**
         * 是否使用定向Ip,使用定向IP时为1
         */
        private int ipType;

        CdnErrorRunnable(String host, boolean isSuccess, String errorString, String protocol, int ipType, String cdnProvider) {
            this.host = host;
            this.isSuccess = isSuccess;
            this.errorString = errorString;
            this.protocol = protocol;
            this.ipType = ipType;
            this.cdnProvider = cdnProvider;
        }

        /**
         * Filters, aggregates and possibly submits. The join point goes to CallLocationRecorder
         * before any check, and the finally block runs on every early return.
         */
        @Override
        public void run() {
            AppMethodBeat.i(4953);
            JoinPoint joinPoint = Factory.makeJP(RUN_STATIC_PART, this, this);
            try {
                CallLocationRecorder.getInstance();
                CallLocationRecorder.recordCallSite(joinPoint);
                // initialized and enabled are checked again here because they may have changed
                // between posting and running.
                if (!initialized) {
                    Logger.log("CdnErrorMonitor", "has not init");
                    return;
                }

                if (!enabled) {
                    Logger.log("CdnErrorMonitor", "not enable");
                    return;
                }

                if (TextUtils.isEmpty(host)) {
                    Logger.log("CdnErrorMonitor", "host is empty");
                    return;
                }

                // A failure needs an error string because that string keys the per-type record.
                if (!isSuccess && TextUtils.isEmpty(errorString)) {
                    Logger.log("CdnErrorMonitor", "errorString is empty : " + host);
                    return;
                }

                // Hosts that are literal IP addresses, hosts containing any colon, and reports
                // without a CDN provider are all skipped.
                if (UrlUtils.isIpAddress(host) || host.contains(":") || TextUtils.isEmpty(cdnProvider)) {
                    Logger.log("CdnErrorMonitor", "host is ip " + host);
                    return;
                }

                if (UrlUtils.isTestHost(host)) {
                    Logger.log("CdnErrorMonitor", "host is test or uat " + host);
                    return;
                }

                Logger.log("CdnErrorMonitor", " host : " + host
                        + " isSuccess : " + isSuccess
                        + " errorString : " + errorString
                        + " protocol : " + protocol
                        + " cdnProvider : " + cdnProvider
                        + " ipType : " + ipType);

                // Protocol and provider come from the first report seen for a host in each window;
                // later reports only bump counters.
                if (isSuccess) {
                    CdnErrorModel cdnErrorModel = hostModels.get(host);
                    if (cdnErrorModel != null) {
                        Double successNum = cdnErrorModel.metrics.get(SUCCESS_NUM);
                        // On an existing record, ipType only ever moves to 1. Once any report in
                        // the window used ipType 1, the record keeps "1" until the window is
                        // submitted.
                        if (ipType == 1) {
                            cdnErrorModel.dimensions.put(IP_TYPE, String.valueOf(ipType));
                        }
                        if (successNum != null) {
                            cdnErrorModel.metrics.put(SUCCESS_NUM, successNum + 1);
                        } else {
                            cdnErrorModel.metrics.put(SUCCESS_NUM, (double) 1);
                        }
                    } else {
                        // A first success creates the host record with successNum 1 and errorNum
                        // 0, and a first error does the reverse, so both counters are present in
                        // every host record.
                        cdnErrorModel = new CdnErrorModel();
                        cdnErrorModel.dimensions.put(HOST, host);
                        cdnErrorModel.dimensions.put(PROTOCOL, protocol);
                        cdnErrorModel.dimensions.put(CDN_PROVIDER, cdnProvider);
                        cdnErrorModel.dimensions.put(IP_TYPE, String.valueOf(ipType));

                        cdnErrorModel.metrics.put(SUCCESS_NUM, (double) 1);
                        cdnErrorModel.metrics.put(ERROR_NUM, (double) 0);
                        hostModels.put(host, cdnErrorModel);
                    }
                } else {

                    CdnErrorModel cdnErrorModel = hostModels.get(host);

                    if (cdnErrorModel != null) {
                        Double errorNum = cdnErrorModel.metrics.get(ERROR_NUM);
                        if (ipType == 1) {
                            cdnErrorModel.dimensions.put(IP_TYPE, String.valueOf(ipType));
                        }
                        if (errorNum != null) {
                            cdnErrorModel.metrics.put(ERROR_NUM, errorNum + 1);
                        } else {
                            cdnErrorModel.metrics.put(ERROR_NUM, (double) 1);
                        }
                    } else {

                        cdnErrorModel = new CdnErrorModel();
                        cdnErrorModel.dimensions.put(HOST, host);
                        cdnErrorModel.dimensions.put(PROTOCOL, protocol);
                        cdnErrorModel.dimensions.put(CDN_PROVIDER, cdnProvider);
                        cdnErrorModel.dimensions.put(IP_TYPE, String.valueOf(ipType));

                        cdnErrorModel.metrics.put(SUCCESS_NUM, (double) 0);
                        cdnErrorModel.metrics.put(ERROR_NUM, (double) 1);
                        hostModels.put(host, cdnErrorModel);
                    }

                    // Errors are also counted per distinct errorString. A host with 3 timeouts and
                    // 1 reset yields one host record with errorNum 4 and two type records with num
                    // 3 and num 1.
                    Map<String, CdnErrorModel> modelMap = errorTypeModels.get(host);

                    if (modelMap != null) {
                        CdnErrorModel cdnErrorTypeModel = modelMap.get(this.errorString);
                        if (cdnErrorTypeModel == null) {
                            cdnErrorTypeModel = new CdnErrorModel();
                            cdnErrorTypeModel.dimensions.put(HOST, host);
                            cdnErrorTypeModel.dimensions.put(PROTOCOL, protocol);
                            cdnErrorTypeModel.dimensions.put(CDN_PROVIDER, cdnProvider);
                            cdnErrorTypeModel.dimensions.put(ERROR_TYPE, this.errorString);
                            cdnErrorTypeModel.dimensions.put(IP_TYPE, String.valueOf(ipType));

                            cdnErrorTypeModel.metrics.put(NUM, (double) 1);
                            modelMap.put(this.errorString, cdnErrorTypeModel);
                        } else {
                            Double errorNum = cdnErrorTypeModel.metrics.get(NUM);
                            if (ipType == 1) {
                                cdnErrorTypeModel.dimensions.put(IP_TYPE, String.valueOf(ipType));
                            }
                            if (errorNum == null) {
                                cdnErrorTypeModel.metrics.put(NUM, (double) 1);
                            } else {
                                cdnErrorTypeModel.metrics.put(NUM, errorNum + 1);
                            }
                        }

                    } else {
                        modelMap = new HashMap<>();
                        CdnErrorModel cdnErrorTypeModel = new CdnErrorModel();
                        cdnErrorTypeModel.dimensions.put(HOST, host);
                        cdnErrorTypeModel.dimensions.put(PROTOCOL, protocol);
                        cdnErrorTypeModel.dimensions.put(CDN_PROVIDER, cdnProvider);
                        cdnErrorTypeModel.dimensions.put(ERROR_TYPE, this.errorString);
                        cdnErrorTypeModel.dimensions.put(IP_TYPE, String.valueOf(ipType));
                        cdnErrorTypeModel.metrics.put(NUM, (double) 1);
                        modelMap.put(this.errorString, cdnErrorTypeModel);
                        errorTypeModels.put(host, modelMap);
                    }
                }

                // Submission is checked only when a report is processed, so a quiet monitor holds
                // its aggregates until the next report arrives. More than 100 tracked hosts forces
                // an early submit regardless of time.
                if (hostModels.size() > 0
                        && (SystemClock.elapsedRealtime() - lastSubmitTime > submitInterval || hostModels.size() > 100)) {
                    // The clocks advance even when logger is null; in that case the aggregates are
                    // kept and wait another full interval.
                    lastSubmitTime = SystemClock.elapsedRealtime();
                    // Each record is stamped with the midpoint of the window. A previous
                    // submission at 1,000,000 ms and now at 1,600,000 ms gives 1,600,000 -
                    // 600,000/2 = 1,300,000.
                    long calibrateTime = System.currentTimeMillis() - (System.currentTimeMillis() - lastSubmitWallTime) / 2;
                    lastSubmitWallTime = System.currentTimeMillis();
                    if (logger != null) {
                        for (Map.Entry<String, CdnErrorModel> entry : hostModels.entrySet()) {
                            entry.getValue().dataTime = calibrateTime;
                            logger.log(MODULE_NAME, "apm", "cdnerror", (entry.getValue()));
                            if (debug) {
                                Logger.log("CdnErrorMonitor", "cdnerror " + entry.getValue().serialize());
                            }
                        }
                        hostModels.clear();

                        // Type records are submitted only alongside host records. Every error also
                        // touches hostModels, so the size check never leaves type records behind.
                        Iterator<Map.Entry<String, Map<String, CdnErrorModel>>> iterator = errorTypeModels.entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, Map<String, CdnErrorModel>> maps = iterator.next();
                            Map<String, CdnErrorModel> typeMaps = maps.getValue();
                            for (Map.Entry<String, CdnErrorModel> cdnErrorModelEntry : typeMaps.entrySet()) {
                                cdnErrorModelEntry.getValue().dataTime = calibrateTime;
                                logger.log(MODULE_NAME, "apm", "cdnerrortype", (cdnErrorModelEntry.getValue()));
                                if (debug) {
                                    Logger.log("CdnErrorMonitor", "cdnerrortype " + cdnErrorModelEntry.getValue().serialize());
                                }
                            }
                        }
                        // Clearing both maps after logging starts the next window from zero
                        // counts.
                        errorTypeModels.clear();
                    }
                }
            } finally {
                CallLocationRecorder.getInstance();
                AppMethodBeat.o(4953);
            }
        }
    }
}
