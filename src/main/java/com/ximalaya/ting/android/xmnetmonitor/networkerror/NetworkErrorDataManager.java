/*
 * Aggregates per-domain, per-service success and failure counts from network reports and batches
 * them for upload. reportError posts each report to one background HandlerThread. There
 * NetworkErrorRunnable merges it into pendingModels and, once a batch is due, serializes it as a
 * NetDataModel. The batch goes to the NetFileCache, or straight to the IModuleLogger when there is
 * no cache. The cache callback merges two stored batches by summing counts, and its upload stamps
 * the time window and logs it. init must run first, and reports are only counted while the
 * package-level enabled flag is true.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkerror;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;
import com.ximalaya.ting.android.xmnetmonitor.cache.NetFileCache;
import com.ximalaya.ting.android.xmnetmonitor.core.UrlUtils;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 网络错误数据处理管理类
 */
public class NetworkErrorDataManager {

    /**
     * volatile so the double-checked locking in getInstance never hands out a reference to a
     * partly constructed instance.
     */
    private  volatile static  NetworkErrorDataManager instance;
    private boolean initialized;
    private HandlerThread uploadThread;
    private IModuleLogger logger;
    private Handler uploadHandler;
    private long lastUploadTime;

    private List<NetworkErrorModel> pendingModels = new CopyOnWriteArrayList<>();
    private long firstErrorTime;
    private NetFileCache cache;
    private List<NetworkErrorModel> fileCacheModels = new CopyOnWriteArrayList<>();

    boolean enabled = false;

    private boolean testMode = false;

    /**
     * Starts the time-based flush clock at creation, so the first batch is flushed by time no
     * sooner than 60 s after the singleton exists.
     */
    private NetworkErrorDataManager() {
        lastUploadTime = SystemClock.elapsedRealtime();
    }

    public static NetworkErrorDataManager getInstance() {
        if (instance == null) {
            synchronized (NetworkErrorDataManager.class) {
                if (instance == null) {
                    instance = new NetworkErrorDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized and guarded by initialized, so repeat calls do nothing and the first call's
     * context, logger and testMode stay in force until stop.
     */
    final synchronized void init(Context context, IModuleLogger logger, boolean testMode) {
        if (!initialized) {
            uploadThread = new HandlerThread("net_error_upload");
            uploadThread.start();
            uploadHandler = new Handler(uploadThread.getLooper());
            this.logger = logger;
            this.testMode = testMode;
            cache = new NetFileCache(context, "neterrorcache", cacheListener);
            initialized = true;
        }
    }

    /**
     * After stop, initialized is false, so reportError drops everything. A later init creates a
     * fresh thread, handler, logger and cache.
     */
    public final synchronized void stop() {
        if (initialized) {
            uploadThread.quit();
            initialized = false;
        }
    }

    /**
     * Only posts work. All aggregation runs on the upload thread, so counting never blocks the
     * caller, and reports queue in arrival order.
     */
    public final void reportError(String host, String serviceId, boolean success, String errorString, String protocol, int ipType) {
        if (!initialized) {
            return;
        }
        if (uploadHandler != null && uploadThread != null && uploadThread.isAlive()) {
            uploadHandler.post(new NetworkErrorRunnable(host, serviceId, success, errorString, protocol, ipType));
        }
    }

    /**
     * Wraps JSON that is already serialized. serialize returns it unchanged, and the two overrides
     * return constants.
     */
    public static class UploadModel extends AbsStatData {

        private String dataStr;

        UploadModel(String dataStr) {
            this.dataStr = dataStr;
        }

        @Override
        public boolean needStatistic() {
            return false;
        }

        @Override
        public boolean fullSampling() {
            return true;
        }

        @Override
        public String serialize() {
            return dataStr;
        }
    }

    /**
     * Callback given to the NetFileCache created in init. It merges stored batches, uploads them
     * and validates their JSON.
     */
    private NetFileCache.CacheCallback cacheListener = new NetFileCache.CacheCallback() {
        @Override
        public String mergeData(String originData, String newData) {
            try {
                Gson gson = new Gson();
                NetDataModel origin = gson.fromJson(originData, NetDataModel.class);
                NetDataModel newModel = gson.fromJson(newData, NetDataModel.class);

                if (origin.net_error_data != null && origin.net_error_data.size() > 0 && newModel.net_error_data != null && newModel.net_error_data.size() > 0) {
                    for (NetworkErrorModel originModel : origin.net_error_data) {
                        boolean find = false;

                        for (NetworkErrorModel newErrorModel : newModel.net_error_data) {
                            if (originModel.domain.equals(newErrorModel.domain) && originModel.service.equals(newErrorModel.service)) {
                                newErrorModel.errorNum = newErrorModel.errorNum + originModel.errorNum;
                                newErrorModel.successNum = newErrorModel.successNum + originModel.successNum;
                                // An empty or missing list on the new side simply takes the origin
                                // entry's list object.
                                if (newErrorModel.errorTypes == null || newErrorModel.errorTypes.size() == 0) {
                                    newErrorModel.errorTypes = originModel.errorTypes;
                                } else {
                                    if (originModel.errorTypes != null && originModel.errorTypes.size() > 0) {
                                        for (NetworkErrorModel.ErrorType originType : originModel.errorTypes) {
                                            boolean ifFind = false;

                                            for (NetworkErrorModel.ErrorType newErrorType : newErrorModel.errorTypes) {
                                                if (originType.error.equals(newErrorType.error)) {
                                                    ifFind = true;
                                                    newErrorType.num = newErrorType.num + originType.num;
                                                    break;
                                                }
                                            }

                                            // Error strings only in origin are appended as the
                                            // origin objects themselves.
                                            if (!ifFind) {
                                                newErrorModel.errorTypes.add(originType);
                                            }
                                        }
                                    }
                                }
                                find = true;
                                break;
                            }
                        }

                        if (!find) {
                            newModel.net_error_data.add(originModel);
                        }
                    }

                    // In testMode the merged list is compared with the fileCacheModels mirror. The
                    // outcome is only logged and does not change what is returned.
                    if (testMode) {
                        List<NetworkErrorModel> hostDataListtest = newModel.net_error_data;
                        List<NetworkErrorModel> hostDataListTest = fileCacheModels;
                        boolean equal = checkSame(hostDataListtest, hostDataListTest);
                        if (equal) {
                            Logger.log("neterrorcache mergeToFileCache data  data data equal");
                        } else {
                            Logger.log("not equal ");
                            Logger.log("not equal originData " + originData);
                            Logger.log("not equal newData " + newData);
                            Logger.log("not equal mergedata " + gson.toJson(newModel.net_error_data));
                            Logger.log("not equal hostDataListTest " + gson.toJson(hostDataListTest));
                        }
                    }

                    return gson.toJson(newModel);
                } else if (origin.net_error_data != null && origin.net_error_data.size() > 0) {
                    return originData;
                } else if (newModel.net_error_data != null && newModel.net_error_data.size() > 0) {
                    return newData;
                } else {
                    return "";
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void upload(String data) {
            if (logger == null) {
                return;
            }

            try {
                Gson gson = new Gson();
                NetDataModel model = new Gson().fromJson(data, NetDataModel.class);
                // The window runs from the first report since the last reset to now. Resetting
                // afterwards makes the next window start at the next report.
                model.timeStart = firstErrorTime;
                model.timeEnd = System.currentTimeMillis();
                firstErrorTime = 0L;

                String json = gson.toJson(model);
                UploadModel uploadModel = new UploadModel(json);

                logger.log("networkerror", "apm", "networkerror", uploadModel);

                if (testMode) {
                    List<NetworkErrorModel> hostDataList = model.net_error_data;
                    List<NetworkErrorModel> hostDataListTest = fileCacheModels;
                    boolean equal = checkSame(hostDataList, hostDataListTest);
                    if (equal) {
                        Logger.log("neterrorcache  upload data  data data equal");
                    }
                    // Cleared after each upload, so in testMode the mirror holds only what has
                    // been counted since the last upload.
                    fileCacheModels.clear();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public boolean isValid(String data) {
            try {
                new Gson().fromJson(data, NetDataModel.class);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    };

    /**
     * One report, counted when the upload thread runs it.
     */
    class NetworkErrorRunnable implements Runnable {

        String domain;
        String serviceId;
        boolean isSuccess;
        String errorString;
        String protocol;
        int ipType;

        NetworkErrorRunnable(String domain, String serviceId, boolean isSuccess, String errorString, String protocol, int ipType) {
            this.domain = domain;
            this.serviceId = serviceId;
            this.isSuccess = isSuccess;
            this.errorString = errorString;
            this.protocol = protocol;
            this.ipType = ipType;
        }

        @Override
        public void run() {
            // enabled is read at run time. A report queued while enabled is true is still dropped
            // if the flag is false when it runs.
            if (!enabled) {
                return;
            }

            // Drops empty domains or services, test hosts, IP-literal domains, domains containing
            // ':', and failures without an error string. So every stored error string is
            // non-empty, and the equals calls below never hit a null.
            if (TextUtils.isEmpty(domain) || TextUtils.isEmpty(serviceId)
                    || UrlUtils.isTestHost(domain) || (!isSuccess && TextUtils.isEmpty(errorString)) || UrlUtils.isIpAddress(domain) || domain.contains(":")) {
                return;
            }

            Logger.info("NetworkErrorDataManager", "host " + domain + " serviceId" + serviceId + " isSuccess " + isSuccess + " errorString " + errorString + " protocol " + protocol + " ipType " + ipType);

            boolean hit = false;

            // Linear search on domain plus service. A new entry is added only on a miss, so each
            // pair appears at most once in pendingModels.
            for (NetworkErrorModel model : pendingModels) {
                if (model.domain.equals(domain) && model.service.equals(serviceId)) {
                    // An existing entry's ipType is only ever raised to 1, never lowered. A new
                    // entry takes the value from its first report.
                    if (ipType == 1) {
                        model.ipType = ipType;
                    }

                    if (!isSuccess) {
                        model.errorNum += 1;

                        boolean hitErrorType = false;

                        // Failures are bucketed by the exact error string. For example, two
                        // "timeout" failures give one ErrorType with num 2.
                        for (NetworkErrorModel.ErrorType errorType : model.errorTypes) {
                            if (errorType.error.equals(errorString)) {
                                errorType.num += 1;
                                hitErrorType = true;
                                break;
                            }
                        }

                        if (!hitErrorType) {
                            NetworkErrorModel.ErrorType errorType = new NetworkErrorModel.ErrorType();
                            errorType.error = errorString;
                            errorType.num += 1;

                            model.errorTypes.add(errorType);
                        }
                    } else {
                        model.successNum += 1;
                    }
                    hit = true;
                    break;
                }
            }

            if (!hit) {
                NetworkErrorModel model = new NetworkErrorModel();
                model.domain = domain;
                model.service = serviceId;
                model.protocol = protocol;
                model.ipType = ipType;
                if (isSuccess) {
                    model.successNum += 1;
                } else {
                    model.errorNum += 1;
                    NetworkErrorModel.ErrorType errorType = new NetworkErrorModel.ErrorType();
                    errorType.error = errorString;
                    errorType.num += 1;

                    model.errorTypes.add(errorType);
                }

                pendingModels.add(model);
            }

            // The mirror is counted like pendingModels but is not cleared on flush, and it does
            // not record ipType. It therefore accumulates what the file cache should hold between
            // uploads.
            if (testMode) {
                boolean hitFileCache = false;

                for (NetworkErrorModel model2 : fileCacheModels) {
                    if (model2.domain.equals(domain) && model2.service.equals(serviceId)) {
                        if (!isSuccess) {
                            model2.errorNum += 1;

                            boolean hitErrorType = false;

                            for (NetworkErrorModel.ErrorType errorType : model2.errorTypes) {
                                if (errorType.error.equals(errorString)) {
                                    errorType.num += 1;
                                    hitErrorType = true;
                                    break;
                                }
                            }

                            if (!hitErrorType) {
                                NetworkErrorModel.ErrorType errorType = new NetworkErrorModel.ErrorType();
                                errorType.error = errorString;
                                errorType.num += 1;

                                model2.errorTypes.add(errorType);
                            }
                        } else {
                            model2.successNum += 1;
                        }
                        hitFileCache = true;
                        break;
                    }
                }

                if (!hitFileCache) {
                    NetworkErrorModel aModel = new NetworkErrorModel();
                    aModel.domain = domain;
                    aModel.service = serviceId;
                    aModel.protocol = protocol;

                    if (isSuccess) {
                        aModel.successNum += 1;
                    } else {
                        aModel.errorNum += 1;
                        NetworkErrorModel.ErrorType errorType = new NetworkErrorModel.ErrorType();
                        errorType.error = errorString;
                        errorType.num += 1;

                        aModel.errorTypes.add(errorType);
                    }

                    fileCacheModels.add(aModel);
                }
            }

            // Set by the first accepted report after a reset, whether it succeeded or failed.
            if (firstErrorTime == 0L) {
                firstErrorTime = System.currentTimeMillis();
            }

            // Flushes when it has been more than 60 s since the last flush or there are over 100
            // entries. For example, 30 entries after 61 s flush, and 101 entries flush at once.
            // The size counts distinct domain/service pairs, not reports.
            if (pendingModels.size() > 0 && ((SystemClock.elapsedRealtime() - lastUploadTime) > 60 * 1000 || pendingModels.size() > 100)) {
                Gson gson = new Gson();
                lastUploadTime = SystemClock.elapsedRealtime();
                NetDataModel model = new NetDataModel();
                model.net_error_data = pendingModels;
                model.timeStart = firstErrorTime;
                model.timeEnd = System.currentTimeMillis();

                String json = gson.toJson(model);

                // With a cache, firstErrorTime is left set so the cache's upload callback can use
                // it as timeStart. Without a cache, the batch is logged here and the window
                // restarts immediately.
                if (cache != null) {
                    cache.saveData(json);
                } else {
                    UploadModel uploadModel = new UploadModel(json);

                    firstErrorTime = 0L;

                    if (logger != null) {
                        logger.log("networkerror", "apm", "networkerror", uploadModel);
                    }
                }

                // The JSON string is already built, so clearing cannot alter the flushed batch.
                // The next report starts a new entry set.
                pendingModels.clear();
            }
        }
    }

    /**
     * For each list1 entry, looks for a list2 entry with the same domain, service, success count,
     * error count and number of error types. Every error type of that list2 entry must then appear
     * in the list1 entry with the same num. Protocol and ipType are not compared. The first
     * mismatch is logged and returns false, and a size difference fails at once.
     */
    private boolean checkSame(List<NetworkErrorModel> list1, List<NetworkErrorModel> list2) {
        if (list1.size() != list2.size()) {
            Logger.log("neterrorcache data not equal : list size not equal") ;
            return false;
        }
        for (NetworkErrorModel networkErrorModel : list1) {
            boolean find = false;
            for (NetworkErrorModel model : list2) {
                if (model.domain.equals(networkErrorModel.domain) && model.service.equals(networkErrorModel.service)
                        && model.successNum == networkErrorModel.successNum && model.errorNum == networkErrorModel.errorNum
                        && model.errorTypes.size() == networkErrorModel.errorTypes.size()) {
                    for (NetworkErrorModel.ErrorType errorType : model.errorTypes) {
                        boolean hit = false;
                        for (NetworkErrorModel.ErrorType networkErrorType : networkErrorModel.errorTypes) {
                            if (networkErrorType.num == errorType.num && networkErrorType.error.equals(errorType.error)) {
                                hit = true;
                                break;
                            }
                        }
                        if (!hit) {
                            Logger.log("neterrorcache data not equal " + errorType.toString()) ;
                            return false;
                        }
                    }
                    find = true;
                    break;
                }
            }
            if (!find) {
                Logger.log("neterrorcache data not equal " + networkErrorModel.toString()) ;
                return false;
            }
        }
        return true;
    }
}
