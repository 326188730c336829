/*
 * Collects UI trace events, matches them against a downloaded trace config, stores the resulting
 * upload records in a local database and sends them to a collector in encrypted batches. Host code
 * and EventBuilder post messages to one EventHandler on a dedicated HandlerThread. That handler
 * processes events, and holds them in pendingEvents while the config model is not ready. It also
 * reacts to the results of config downloads and version queries. uploadEvent saves each record to
 * TraceDatabase, then picks between an immediate UploadAtOnceTask and a batched UploadTask, which
 * run on a one-thread executor. Upload responses can switch tracing on or off, change the batch
 * threshold and trigger a new config download, while PollManager retries failed config requests
 * with growing delays.
 */
package com.ximalaya.ting.android.xmtrace;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ximalaya.ting.android.timeutil.ServerTime;
import com.ximalaya.ting.android.xmtrace.model.ConfigDataModel;
import com.ximalaya.ting.android.xmtrace.model.ConfigInfo;
import com.ximalaya.ting.android.xmtrace.model.ConfigModel;
import com.ximalaya.ting.android.xmtrace.model.Event;
import com.ximalaya.ting.android.xmtrace.model.Global;
import com.ximalaya.ting.android.xmtrace.model.RNInfo;
import com.ximalaya.ting.android.xmtrace.model.SampleTraceData;
import com.ximalaya.ting.android.xmtrace.model.UploadEvent;
import com.ximalaya.ting.android.xmtrace.net.DeviceInfo;
import com.ximalaya.ting.android.xmtrace.net.CryptoUtil;
import com.ximalaya.ting.android.xmtrace.net.NetUtil;
import com.ximalaya.ting.android.xmtrace.net.ScreenUtil;
import com.ximalaya.ting.android.xmtrace.net.TraceLog;
import com.ximalaya.ting.android.xmtrace.net.ViewTraceUtils;
import com.ximalaya.ting.android.xmtrace.storage.EventRecord;
import com.ximalaya.ting.android.xmtrace.storage.TraceDatabase;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicIntegerArray;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton created through InstanceHolder; the constructor starts the event thread, so
 * eventHandler exists before any init call.
 */
public class XmTraceApi {

    // ==================== 单例 ====================

    public static XmTraceApi getInstance() {
        return InstanceHolder.instance;
    }

    TraceCallback callback;
    TraceListener listener;

    // use a small number of threads to handle upload trace
    private ThreadPoolExecutor uploadExecutor;

    /**
     * Local on/off switch; isTraceEnabled also needs config.shouldTrace(), and
     * handleUploadResponse rewrites it from each server reply.
     */
    public boolean enabled;
    /**
     * Set by the MSG_CONFIG_READY case whether or not a local model loaded; MSG_PROCESS_EVENT
     * keeps caching events until both this and configModel are set.
     */
    private boolean configReady;
    /**
     * Two slots: slot 0 is incremented when the local config load finishes, slot 1 is set to 2
     * when a native version answer arrives; loadConfigAsync and needsUpdate read them to decide
     * whether to download.
     */
    private AtomicIntegerArray configStatus;

    /**
     * Holds the application context when one is available, set by init(Context, TraceConfig).
     */
    public Context context;
    public String deviceId;
    public TraceConfig config;

    /**
     * Copied from the "dev_debug" preference in init(Context, TraceConfig).
     */
    public boolean sampled;
    Handler handler;

    /**
     * Server time of the last batch upload that did not throw; the background case in EventHandler
     * waits at least 120000 ms after it before scheduling another batch.
     */
    private long lastUploadTime;
    /**
     * Id through which rows were deleted after the last successful batch; -1 until then, and
     * uploadEvent measures newly saved ids against it.
     */
    private long lastSavedId;

    boolean uploadAtOnceFlag;
    /**
     * Guards the lazy creation of uploadExecutor in ensureUploadExecutor.
     */
    private final Object lock;
    /**
     * Becomes true only at the end of init(Context).
     */
    public AtomicBoolean initialized;
    /**
     * When true, isTraceEnabled reports true on its own and uploadEvent sends JSON to handler
     * instead of the database.
     */
    private boolean useLocalCache;
    /**
     * Mirrors the "clear_db_cache" preference; once true, init no longer asks the event thread to
     * drain the database.
     */
    private boolean clearDbCache;

    /**
     * Copied into the Global header of every upload.
     */
    private double latitude;
    private double longitude;


    /**
     * Server time of the last foreground switch or init; onBackground subtracts it to get the
     * background event's duration and then resets it to 0.
     */
    private long foregroundStartTime;
    /**
     * "background" or "lockScreen" while in background, null after the next foreground switch.
     */
    private String backgroundReason;

    /**
     * The HandlerThread started here runs at Thread.MAX_PRIORITY and is the only thread that
     * handles eventHandler messages, so all events are processed in posting order.
     */
    private XmTraceApi() {
        useLocalCache = false;
        enabled = true;
        configReady = false;
        configStatus = new AtomicIntegerArray(2);
        uploadAtOnceFlag = false;
        lock = new Object();
        initialized = new AtomicBoolean(false);

        // -1 makes uploadEvent count the rows in the database instead of using id differences
        // until a batch succeeds.
        lastSavedId = -1;
        backgroundReason = null;
        foregroundStartTime = 0;

        HandlerThread thread = new HandlerThread("xm_trace_event_thread");
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        eventHandler = new EventHandler(thread.getLooper());
    }

    /**
     * Needs config to be set already, as init(Context, TraceConfig) does, because config is
     * dereferenced right away. setEnabled(true) calls this again, so every step must tolerate
     * repeats: the listener and receiver are registered only once, while the config load and the
     * version query run each time.
     */
    public final void init(Context context) {
        TraceLog.debug("XMTraceApi", "init start");
        adjustPushSize(config);
        registerAppStateListener();
        // The local config load and the remote version query run in parallel; configStatus lets
        // whichever finishes second start a download when no usable local model exists.
        loadConfigAsync();

        ConfigInfo.OsInfo info = new ConfigInfo.OsInfo(
                ConfigInfo.TYPE_NATIVE, config.deviceId, null);
        requestOsConfig(info);
        PluginAgent.initScreenValue(context);

        enabled = true;
        ServerTime.syncServerTime();
        registerNetworkReceiver();

        // With a config whose isNormal() is false, events go to the callback instead of the
        // database. Any stored rows are therefore drained once: message 51
        // (MSG_UPLOAD_ALL_PROGRAM, 0x33) forwards them and then sets "clear_db_cache". A normal
        // config resets the flag, so a later switch to non-normal drains again.
        if (!config.isNormal()) {
            clearDbCache = TraceConfig.getPrefBoolean(context, "clear_db_cache");
            if (!clearDbCache) {
                eventHandler.sendMessage(eventHandler.obtainMessage(51));
            }
        } else {
            TraceConfig.setPrefBoolean(context, "clear_db_cache", false);
        }
        initialized.set(true);
        TraceLog.debug("XMTraceApi", "init finish");
    }

    /**
     * Entry point of the host app: keeps the context and config (the trace debug switch from
     * its preference), then runs init.
     */
    public final void init(Context context, TraceConfig config) {
        // Falls back to the given context only when getApplicationContext returns null, so the
        // long-lived singleton normally keeps no Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.config = config;
        this.deviceId = config.getDeviceId();
        this.sampled = TraceConfig.getPrefBoolean(this.context, "dev_debug");
        init(this.context);
        // Read after init, so it reflects enabled, config.shouldTrace() and useLocalCache as init
        // left them.
        state.running = isTraceEnabled();
    }

    /** Whether the tracer is running, as the host's config switch last set it. */
    public static final class TraceState {
        public boolean running;

        public final boolean isRunning() {
            return running;
        }
    }

    public final TraceState state = new TraceState();

    /**
     * Delegates to setEnabled, so the change takes effect asynchronously.
     */
    public final void notifyEnableChanged(boolean enabled) {
        setEnabled(enabled);
    }

    /** Drops the events held for a missing config or for page data, and stops the retry timer. */
    public final void release() {
        clearCachedEvents();
        pendingPageEvents.clear();
        // Read into a local so that the null check and cancel act on the same Timer even if
        // PendingEventTask clears the field on its own thread.
        Timer timer = pendingTimer;
        if (timer != null) {
            timer.cancel();
            pendingTimer = null;
        }
    }

    //是否符合了采样率和打开了开关了
    final boolean isTraceEnabled() {
        // useLocalCache alone is enough; otherwise enabled, a non-null config and
        // config.shouldTrace() must all hold.
        if ((enabled && config != null && config.shouldTrace()) || useLocalCache) {
            return true;
        }
        return false;
    }

    /**
     * Forwards straight to the host callback without checking isTraceEnabled; does nothing before
     * config is set.
     */
    public final void track(String appId, String metaId, Map<String, Object> params) {
        if (config != null) {
            config.callback.recordEventWithProps(appId, metaId, params);
        }
    }

    /**
     * Ignored before config is set and for values isValidServiceType rejects; a different valid
     * value is saved through TraceConfig.setServiceType and also clears every stored event in
     * TraceDatabase.
     */
    public final void setServerEnv(int serverEnv) {
        if (config == null) {
            return;
        }
        if (TraceConfig.isValidServiceType(serverEnv)) {
            if (serverEnv != config.serviceType) {
                TraceConfig.setServiceType(context, serverEnv);
                TraceDatabase.getInstance(context).clearEvents();
            }
        }
    }

    /**
     * Copies the callback's getVersionCode() value into config.timeout, the row count that
     * triggers a batch upload, but only when it is at least 30; e.g. 45 sets timeout to 45, while
     * 12 leaves the existing value.
     */
    private static void adjustPushSize(TraceConfig config) {
        if (config == null) {
            return;
        }
        int batchSize = config.callback.getVersionCode();
        if (batchSize >= 30) {
            config.timeout = batchSize;
        }
    }

    // ==================== 配置管理 ====================

    private ConfigDataModel configModel;

    /**
     * Called on the event thread when a config model is loaded or updated. Events cached while the
     * model was missing are re-posted as MSG_PROCESS_EVENT. The list is cleared only after all of
     * them were posted. synchronized with cacheEvent, so no event is added while the list is
     * replayed.
     */
    public final synchronized void setConfigModel(ConfigDataModel configModel) {
        this.configModel = configModel;
        if (pendingEvents != null) {
            if (pendingEvents.size() > 0) {
                for (Event event : pendingEvents) {
                    if (isTraceEnabled() && eventHandler != null) {
                        eventHandler.sendMessage(eventHandler.obtainMessage(MSG_PROCESS_EVENT, event));
                        continue;
                    }
                    // 不能上报时保留缓存的事件
                    return;
                }
                pendingEvents.clear();
            }
        }
    }

    /**
     * A version that differs from config.getActiveVersion() is stored as config.remoteVersion,
     * which downloadConfig reads to build the URL. An equal version still needs a download when
     * the local load has finished (slot 0 is 1) without producing a model. A null version or an
     * empty version value never triggers one.
     */
    private synchronized boolean needsUpdate(ConfigInfo.VersionInfo versionInfo) {
        if (versionInfo == null || TextUtils.isEmpty(versionInfo.versionValue)) {
            return false;
        }

        if (!versionInfo.equals(config.getActiveVersion())) {
            config.remoteVersion = versionInfo;
            return true;
        } else {
            if (configStatus.get(0) == 1 && configModel == null) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Events that arrived before the config model was ready; created on first use and capped at
     * 150 entries by cacheEvent.
     */
    private CopyOnWriteArrayList<Event> pendingEvents;

    private synchronized void cacheEvent(Event event) {
        if (pendingEvents == null) {
            pendingEvents = new CopyOnWriteArrayList<>();
        }
        // Once 150 events are held, later ones are dropped rather than queued, e.g. the 151st
        // event is lost.
        if (pendingEvents.size() >= 150) {
            return;
        }
        pendingEvents.add(event);
    }

    public final void clearCachedEvents() {
        if (pendingEvents != null) {
            pendingEvents.clear();
        }
    }

    /**
     * Without network it only raises PollManager's fail count, which lengthens the next poll delay
     * and lets ConnectivityReceiver re-query once the network returns. The download itself runs on
     * ScreenUtil.execute, and its outcome is not returned here.
     */
    private void downloadConfig(final ConfigInfo.VersionInfo info) {
        TraceLog.debug("XmTraceApi", "下载配置文件开始 ----------");

        if (!ViewTraceUtils.isNetworkAvailable(context)) {
            PollManager.getPollManager().incrementFailCount();
            return;
        }

        ScreenUtil.execute(new Runnable() {
            @Override
            public void run() {
                String baseUrl = config.getFdfsBaseUrl();
                StringBuilder urlStrBuilder = new StringBuilder(baseUrl);
                // The file name is taken from config.remoteVersion when it is set and differs from
                // currentVersion, otherwise from currentVersion, not from info; e.g. remote "v5"
                // with current "v4" fetches baseUrl + "v5". info only travels with the request in
                // DownloadParams.
                ConfigInfo.VersionInfo version = config.remoteVersion;
                if (version == null || TextUtils.isEmpty(version.versionValue)
                        || version.versionValue.equals(config.currentVersion.versionValue)) {
                    version = config.currentVersion;
                }
                String name = version.versionValue;
                String fullUrl = TextUtils.isEmpty(name) ? null : urlStrBuilder.append(name).toString();
                if (!TextUtils.isEmpty(fullUrl)) {
                    info.setBundle("mainApp"); // set bundle for main config
                    ConfigFileManager.download(new ConfigFileManager.DownloadParams((info), fullUrl, config.getConfigFileName(), false));
                }

            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    private void requestOsConfig(ConfigInfo.OsInfo... info) {
        // An empty or null array counts as a failed query; otherwise one version query covering
        // all given OS infos goes out with the device id, app name and CDN URL from config.
        if (info != null && info.length > 0) {
            ConfigFileManager.queryVersionInfo(config.deviceId, config.appName,
                    config.buildCdnUrl(), Arrays.asList(info));
        } else {
            PollManager.getPollManager().incrementFailCount();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void loadConfigAsync() {
        // Cleared first so that events arriving during a reload are cached until MSG_CONFIG_READY
        // arrives.
        configReady = false;
        new AsyncTask<Void, Void, ConfigDataModel>() {
            @Override
            protected final ConfigDataModel doInBackground(Void... params) {
                ConfigDataModel model = ConfigFileManager.loadLocalConfig(config, context);

                // Slot 0 becomes 1 after the load. If the version answer already set slot 1 to 2
                // and no local model exists, the download starts here, because needsUpdate may
                // have run while this load was still in progress and seen slot 0 as 0.
                configStatus.addAndGet(0, 1);
                if (eventHandler == null) {
                    return null;
                }
                if (configStatus.get(1) == 2 && model == null) {
                    downloadConfig(config.getActiveVersion());
                }

                // Sent even with a null model, so configReady becomes true and the
                // MSG_PROCESS_EVENT case only waits for configModel.
                eventHandler.sendMessage(eventHandler.obtainMessage(MSG_CONFIG_READY, model));
                return null;
            }
        }.execute();
    }

    /**
     * Counts events forced to upload at once while config.configMissing is set; only the first 10
     * get that treatment.
     */
    private int uploadCount = 0;

    // ==================== 事件处理 ====================

    EventHandler eventHandler;
    private Gson gson = new Gson();

    /**
     * Lets the receiver be registered only once although init runs again through setEnabled(true).
     */
    private final AtomicBoolean networkReceiverRegistered = new AtomicBoolean(false);

    /**
     * compareAndSet makes only the first caller register; the receiver re-queries versions when
     * connectivity returns after failures.
     */
    private void registerNetworkReceiver() {
        if (!networkReceiverRegistered.compareAndSet(false, true)) {
            return;
        }
        IntentFilter statusIntentFilter = new IntentFilter();
        statusIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        ConnectivityReceiver receiver = new ConnectivityReceiver();
        context.registerReceiver(receiver, statusIntentFilter);
    }

    //生成事件的json值然后发送给uploadEvent上传
    private synchronized void processEvent(Event event) throws Exception {
        // Runs on the event thread once the config is ready. Each case resolves the event against
        // configModel and may build an UploadEvent. The shared tail adds heatMapIndex and hands it
        // to uploadEvent. Cases that return early upload nothing.
        event.setCid(config.currentVersion.cid);
        UploadEvent uploadEvent = null;

        switch (event.getEventType()) {
            // Case 0 matches a view against configModel; a match fills trackEvent.
            case 0:
                event.findViewTraceConfigAndPackData(configModel);
                // An event that carries a logTag but matched no config sends a "find_null"
                // diagnostic with the tag, active version and server time to the callback.
                if (event.logTag != null && event.trackEvent == null) {
                    Map<String, Object> prop = new HashMap<>();
                    for (Map.Entry<String, String> entry : event.logTag.entrySet()) {
                        prop.put(entry.getKey(), entry.getValue());
                    }
                    prop.put("step", "find_null " + config.getActiveVersion());
                    prop.put("viewId", event.getViewId());
                    prop.put("time", "" + ServerTime.getServerTime());
                    config.callback.recordEventWithProps("clickEvent", "click", prop);
                }
                // Unmatched events are still reported to recordUploadEvent, with a null
                // UploadEvent.
                if (event.trackEvent == null) {
                    config.callback.recordUploadEvent(event.getViewId(), event.getPageId(), event.getPageTitle(), null);
                } else {
                    uploadEvent = new UploadEvent(
                            event.trackEvent.name,
                            event.getClientTime(),
                            event.trackEvent.dataId,
                            event.trackEvent.metaId,
                            event.getProperties(),
                            false,
                            sessionId, event.greses, event.getSeq(), event.getCid());

                    // Any currPage property from the config is replaced by the page the event was
                    // triggered on, or removed when that page is empty.
                    uploadEvent.removeProps("currPage");
                    String currPage = event.getTriggerPage();
                    if (!TextUtils.isEmpty(currPage)) {
                        uploadEvent.addProps("currPage", currPage);
                    }
                    // Tagged events that did match send a "realEvent" diagnostic alongside the
                    // upload.
                    if (event.logTag != null) {
                        Map<String, Object> prop = new HashMap<>();
                        for (Map.Entry<String, String> entry : event.logTag.entrySet()) {
                            prop.put(entry.getKey(), entry.getValue());
                        }
                        prop.put("step", "realEvent");
                        prop.put("viewId", event.getViewId());
                        prop.put("time", "" + ServerTime.getServerTime());
                        config.callback.recordEventWithProps("clickEvent", "click", prop);
                    }
                    config.callback.recordUploadEvent(event.getViewId(), event.getPageId(), event.getPageTitle(), uploadEvent);
                }
                break;
            case 4: {
                event.findAndParseDialogViewEvent(configModel);
                if (event.dialogExposure != null) {
                    uploadEvent = new UploadEvent(
                            event.dialogExposure.name,
                            event.getClientTime(),
                            event.dialogExposure.dataId,
                            event.dialogExposure.metaId,
                            event.getProperties(),
                            false,
                            sessionId, event.greses, event.getSeq(), event.getCid());
                }
            }
            break;
            case 3: {
                event.findAndParseDialogTraceEvent(configModel);
                if (event.trackEvent != null) {
                    uploadEvent = new UploadEvent(
                            event.trackEvent.name,
                            event.getClientTime(),
                            event.trackEvent.dataId,
                            event.trackEvent.metaId,
                            event.getProperties(),
                            false,
                            sessionId, event.greses, event.getSeq(), event.getCid());
                }
            }
            break;
            case 2: {
                event.findAndParseScrollEvent(configModel);
                if (event.trackEvent != null) {
                    uploadEvent = new UploadEvent(
                            event.trackEvent.name,
                            event.getClientTime(),
                            event.trackEvent.dataId,
                            event.trackEvent.metaId,
                            event.getProperties(),
                            false,
                            sessionId, event.greses, event.getSeq(), event.getCid());
                }
            }
            break;
            // Case 6 is accepted but uploads nothing.
            case 6: {
                return;
            }
            case 7: {
                // Case 7 uses the service, data and meta ids held on the event itself rather than
                // a matched config entry.
                if (event.findAndParseScrollDepthsEvent()) {
                    uploadEvent = new UploadEvent(
                            event.getServiceId(),
                            event.getClientTime(),
                            event.dataId,
                            event.metaId,
                            event.getProperties(),
                            false,
                            sessionId, event.greses, event.getSeq(), event.getCid());
                }
            }
            break;
            case 1: {
                // A page-show event whose provider has no data yet is parked in pendingPageEvents
                // under its page object string. A timer then retries it through PendingEventTask
                // after 1500 ms and every 3500 ms after that. If the data is ready it is attached
                // now instead.
                if (event.exposureEvent.isShowPage()) {
                    AutoTraceHelper.IDataProvider dataProvider = event.getDataProvider();
                    if (dataProvider != null && event.getPageAppendData() == null) {
                        if (event.exposureEvent.isShowPage()) {
                            Object dataSource = dataProvider.getData();
                            if (dataSource != null) {
                                event.setPageAppendData(dataSource);
                            } else {
                                if (event != null) {
                                    pendingPageEvents.put(event.getPageObjStringValue(), event);
                                }
                                // Only one retry timer exists at a time; it serves every parked
                                // page.
                                if (pendingTimer == null) {
                                    pendingTimer = new Timer();
                                    pendingTimer.schedule(new PendingEventTask(this), 1500, 3500);
                                }
                            }
                        }
                    }
                } else {
                    // For a non-show page event, a parked show event for the same page is taken
                    // out and sent now with whatever data its provider has. Because
                    // sendWaitingPageEvent uploads synchronously, that show record is saved before
                    // this event's own record.
                    Event pendingEvent = removeCachedPageEvent(event.getPageObjStringValue());
                    if (pendingEvent != null) {
                        AutoTraceHelper.IDataProvider dataProvider = pendingEvent.getDataProvider();
                        if (dataProvider != null && pendingEvent.getPageAppendData() == null) {
                            Object dataSource = dataProvider.getData();
                            if (dataSource != null) {
                                pendingEvent.setPageAppendData(dataSource);
                            }
                        }
                        sendWaitingPageEvent(pendingEvent);
                    }
                }
                // Without a matching page config, the event only parses its page trace data and
                // nothing is uploaded.
                if (!event.findPageEventConfigAndParseValue(configModel)) {
                    event.parsePageTraceData();
                    return;
                }

                if (event.isInvalid()) {
                    return;
                }
                // Events still waiting for data, and events with no name, stop here.
                if (event.exposureEvent == null ||
                        event.exposureEvent.isNeedWaiting() ||
                        event.exposureEvent.name == null) {
                    return;
                }
                // When the matched config has no attrs, any parked copy of this page's event is
                // removed, so the retry timer will not post it again.
                if (event.exposureEvent.attrs == null || event.exposureEvent.attrs.size() <= 0) {
                    if (event.getDataProvider() != null) {
                        removeCachedPageEvent(event.getPageObjStringValue());
                    }
                }

                uploadEvent = new UploadEvent(
                        event.exposureEvent.name,
                        event.getClientTime(),
                        event.exposureEvent.dataId,
                        event.exposureEvent.metaId,
                        event.getProperties(),
                        false,
                        sessionId, event.greses, event.getSeq(), event.getCid());
            }
            break;
            default:
                break;
        }

        // Only the cases that built an UploadEvent reach the save and upload path.
        if (uploadEvent != null) {
            uploadEvent.addProps("heatMapIndex", event.heatMapIndex);
            uploadEvent(uploadEvent);
        }
    }

    /**
     * Used for parked page events, both from the retry timer through MSG_PROCESS_EVENT_HINTS and
     * from processEvent. It re-finds the page config and uploads only when one matches and parsing
     * yields a name. It does not check configReady.
     */
    private void sendWaitingPageEvent(Event event) throws Exception {
        ConfigModel.ExposureEvent configEvent = event.findPageConfig(configModel);
        if (configEvent != null) {
            event.parseWaitingPageEvent(configEvent);
            if (event.exposureEvent.name != null) {
                UploadEvent uploadEvent = new UploadEvent(
                        event.exposureEvent.name,
                        event.getClientTime(),
                        event.exposureEvent.dataId,
                        event.exposureEvent.metaId,
                        event.getProperties(),
                        false,
                        sessionId, event.greses, event.getSeq(), event.getCid());
                uploadEvent(uploadEvent);
            }
        }
    }

    /**
     * Shared with PendingEventTask, which cancels and nulls it; processEvent creates it on demand.
     */
    Timer pendingTimer = null;
    boolean pendingFlag = false;

    /**
     * Called from the timer thread; moves the parked event back onto the event thread as
     * MSG_PROCESS_EVENT_HINTS.
     */
    final void postEvent(Event event) {
        if (eventHandler == null) {
            return;
        }
        eventHandler.sendMessage(eventHandler.obtainMessage(MSG_PROCESS_EVENT_HINTS, event));
    }

    /**
     * A concurrent map because the timer thread iterates and removes while the event thread adds;
     * a newer show event for the same page key replaces the older one.
     */
    ConcurrentMap<String, Event> pendingPageEvents = new ConcurrentHashMap<>();

    /**
     * Returns the removed event, or null when nothing was parked for that key.
     */
    Event removeCachedPageEvent(String key) {
        return pendingPageEvents.remove(key);
    }

    //添加到数据库中，然后在scheduleUpload（）中开始上传
    private synchronized void uploadEvent(UploadEvent uploadEvent) {
        // Steps in order: serialize the event, optionally mirror it to the debug service, divert
        // non-normal configs to the callback, and save it to the database. Then it either
        // schedules a batch upload, sends this single event at once, or does nothing and leaves
        // the row for later.
        if (uploadEvent == null) {
            return;
        }
        final String jsonStr = gson.toJson(uploadEvent);
        if (useLocalCache) {
            handler.sendMessage(handler.obtainMessage(MSG_LOCAL_DATA_READY, jsonStr));
            return;
        }
        // The debug mirror runs in addition to the normal path, not instead of it.
        if (debugMode) {
            ensureUploadExecutor();
            uploadExecutor.execute(new UploadDebugDataTask(uploadEvent));// 同时上传到调试服务
        }
        // With a non-normal config, events go to the callback as "vtTrack" records and never reach
        // the database.
        if (!config.isNormal()) {
            config.callback.recordEvent("vtTrack", uploadEvent.serviceId, jsonStr);
            return;
        }

        // While the config is missing, the first 10 events are forced out immediately; e.g. the
        // 11th waits for a batch.
        if (config.configMissing && uploadCount < 10) {
            uploadCount++;
            uploadEvent.setUploadAtOnce(true);//根据uploadCount判断是否是将uploadAtOnce设置为true
        }
        TraceDatabase database = TraceDatabase.getInstance(context);
        long savedId = database.insertEvent(jsonStr);
        // The row is saved before this check, so while UbtSwitch disallows uploads events still
        // accumulate in the database.
        if (!UbtSwitch.getInstance().isAllowed()) {
            return;
        }
        // A failed insert (negative id) is reported and the event is sent alone with id 0, which
        // UploadAtOnceTask treats as no row to delete; control then continues to the row-count
        // check below.
        if (savedId < 0) { // insert fail, upload once
            Map<String, Object> prop = new HashMap<>();
            prop.put("step", "save_fail");
            prop.put("viewId", uploadEvent.getDataId() + "");
            prop.put("time", ServerTime.getServerTime() + "");
            config.callback.recordEventWithProps("clickEvent", "click", prop);
            uploadAtOnce(0, jsonStr);
        }

        // With a known lastSavedId, new rows are estimated as savedId - lastSavedId; e.g.
        // lastSavedId 100, savedId 130 and timeout 30 give 30, so a batch of at most 30 rows is
        // scheduled.
        if (savedId >= 0 && lastSavedId > 0) {
            if ((savedId - lastSavedId) >= config.timeout) {
                scheduleUpload(true, (int) (savedId - lastSavedId));
                return;
            } else {
                if (uploadEvent.isUploadAtOnce()) {
                    uploadAtOnce(savedId, jsonStr);
                    return;
                }
            }
        } else {
            // Before any batch has succeeded, or after a failed insert, the real row count
            // decides; e.g. 25 rows with timeout 30 schedule nothing, and only an uploadAtOnce
            // event is sent on its own.
            long count = database.countEvents();
            if (count >= config.timeout) {
                scheduleUpload(true, (int) count);
                return;
            } else {
                if (uploadEvent.isUploadAtOnce()) {
                    uploadAtOnce(savedId, jsonStr);
                    return;
                }
            }
        }

    }

    /**
     * Double-checked creation under lock. With core size 0, max size 1, keep-alive 0 and an
     * unbounded queue, a single worker starts when a task arrives and exits when the queue is
     * empty, so uploads never overlap.
     */
    private void ensureUploadExecutor() {
        if (uploadExecutor == null) {
            synchronized (lock) {
                if (uploadExecutor == null) {
                    //参数为（核心工作线程数、开启多线程的总线程数、单个线程存活时长和单位、任务缓存队列、线程工厂）
                    uploadExecutor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            new ThreadFactory() {
                                @Override
                                public Thread newThread(Runnable r) {
                                    return new Thread(r, "上传埋点数据线程");
                                }
                            });
                }
            }
        }
    }

    /**
     * The task deletes the saved row itself after a successful send.
     */
    private void uploadAtOnce(long savedId, String json) {
        ensureUploadExecutor();
        uploadExecutor.execute(new UploadAtOnceTask(savedId, json));
    }

    /**
     * Returns at once without network. A new UploadTask is submitted only when none is waiting in
     * the queue, so repeated triggers collapse into it. A task that is already running does not
     * block the next one from being queued.
     */
    private void scheduleUpload(boolean fullUpload, int minCount) {
        ensureUploadExecutor();
        if (!ViewTraceUtils.isNetworkAvailable(context)) {
            return; // 没网络直接返回
        }
        BlockingQueue<Runnable> queue = uploadExecutor.getQueue();
        // don't queue duplicate upload tasks
        if (queue == null || queue.size() <= 0) {
            //uploadExecutor执行上传任务
            uploadExecutor.execute(new UploadTask(fullUpload, minCount));
        }
    }

    // ==================== App 生命周期监听 ====================

    public boolean firstLaunch = true;

    /**
     * Keeps the listener from being added twice when init runs again.
     */
    private final AtomicBoolean appStateListenerAdded = new AtomicBoolean(false);

    /**
     * ScreenUtil.init and the foreground timestamp are refreshed on every init, but the listener
     * below is added only once.
     */
    private void registerAppStateListener() {
        ScreenUtil.init(context);
        foregroundStartTime = ServerTime.getServerTime();
        if (!appStateListenerAdded.compareAndSet(false, true)) {
            return;
        }
        // 添加前后台切换监听
        ScreenUtil.addAppStateListener(new ScreenUtil.AppStateListener() {
            @Override
            public void onForeground() {
                foregroundStartTime = ServerTime.getServerTime();
                TraceLog.debug("XMTraceApi", "应用进入前台------");
                Activity context = ScreenUtil.getCurrentActivity();
                boolean isActivityLocked = ViewTraceUtils.isActivityLocked(context);
                EventBuilder builder = new EventBuilder();
                // Each foreground switch sends a startUp event. EventBuilder turns type 6 into
                // fromBack "0" and uploads it at once, while type 7 becomes fromBack "1" and waits
                // for a batch.
                if (firstLaunch) { // app 冷启动
                    firstLaunch = false;
                    builder.setStartUp(6);
                } else { // app 热启动
                    builder.setStartUp(7);
                }
                if (isActivityLocked) {
                    builder.putParam("isLockExposed", "true").send();
                } else {
                    builder.send();
                }
                backgroundReason = null;
                // Foreground messages never schedule an upload; the handler acts on the background
                // switch only.
                if (isTraceEnabled() && eventHandler != null) {
                    eventHandler.sendMessage(eventHandler.obtainMessage(
                            MSG_APP_STATE_CHANGE, MSG_APP_FOREGROUND, 0));
                }
            }

            @Override
            public void onBackground() {
                if (isTraceEnabled() && eventHandler != null) {
                    eventHandler.sendMessage(eventHandler.obtainMessage(
                            MSG_APP_STATE_CHANGE, MSG_APP_BACKGROUND, 0));
                }
                // The screen state tells a home-button background apart from a locked screen.
                boolean isScreenOn = isScreenOn2();
                if (isScreenOn) {
                    backgroundReason = "background";
                } else {
                    backgroundReason = "lockScreen";
                }

                long backgroundStartTime = ServerTime.getServerTime();
                long backgroundDuration = backgroundStartTime - foregroundStartTime;
                foregroundStartTime = 0;
                // Only durations above 0 and below 24 hours are reported, rounded up to whole
                // seconds; e.g. 61200 ms becomes 62 s. A second background without a foreground in
                // between sees foregroundStartTime 0, and the large difference is filtered out.
                if (backgroundDuration > 0 && backgroundDuration < 24 * 60 * 60 * 1000) {
                    long seconds = (long) Math.ceil(backgroundDuration / 1000d);
                    EventBuilder builder = new EventBuilder();
                    builder.metaId = 10548;
                    builder.serviceId = "background";
                    builder.putParam("durationTime", String.valueOf(seconds)).send();
                }
                TraceLog.debug("XMTraceApi", "应用进入后台------" + String.valueOf(isScreenOn));
            }
        });
    }

    /**
     * Both values are persisted through setAutoTraceEnabled. Disabling only stops new events
     * through isTraceEnabled and leaves the listener and receiver registered.
     */
    public final void setEnabled(final boolean enabled) {
        ScreenUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Runs asynchronously. Enabling repeats the whole init, including config loading.
                // The listener and receiver are registered only once.
                XmTraceApi.this.enabled = enabled;
                TraceConfig.setAutoTraceEnabled(context, enabled);
                if (enabled) {
                    init(context);
                }
            }
        });
    }

    /**
     * Any failure, including a missing PowerManager, counts as screen on, so the reason becomes
     * "background".
     */
    private boolean isScreenOn2() {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            return pm.isScreenOn();
        } catch (Exception e) {
            return true;
        }
    }

    // ==================== 调试上传通道 ====================

    public boolean debugMode;

    /**
     * Only a real change is written to "upload_debug", but every call with true requests the debug
     * config download again.
     */
    public final void setUploadDebug(boolean debug) {
        if (debugMode != debug) {
            debugMode = debug;
            TraceConfig.setPrefBoolean(context, "upload_debug", debugMode);
        }
        if (debug) {
            ConfigFileManager.downloadDebugConfig(config.buildConfigUrl());
        }
    }

    // ==================== 内部类 ====================

    class UploadDebugDataTask implements Runnable {

        UploadEvent event;

        UploadDebugDataTask(UploadEvent uploadEvent) {
            event = uploadEvent;
        }

        @Override
        public void run() {
            // serviceType 2 selects the first endpoint; any other value selects the second.
            String url;
            if (config.serviceType == 2) {
                url = "http://cms.trace-config.example/mermaid/config/debug/trackName";
            } else {
                url = "http://test.trace-config.example/mermaid/config/debug/trackName";
            }
            final String jsonStr = new Gson().toJson(event);
            final TraceEnvironment traceEnvironment = config.callback;
            OkHttpClient client = null;
            // A client supplied by the callback is copied through newBuilder with 15 s connect and
            // read timeouts, so the shared client keeps its own settings.
            try {
                // 优先复用外部提供的 OkHttpClient
                client = traceEnvironment != null ? traceEnvironment.getHttpClient() : null;
                //创建请求的客户端配置
                client = client == null ? new OkHttpClient.Builder().connectTimeout(15000, TimeUnit.MILLISECONDS).readTimeout(15000, TimeUnit.MILLISECONDS).build()
                        : client.newBuilder().connectTimeout(15000, TimeUnit.MILLISECONDS).readTimeout(15000, TimeUnit.MILLISECONDS).build();
                // 构造请求体
                RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonStr);
                //创建okhttp请求的请求对象
                client.newCall(new Request.Builder().url(url).
                        addHeader("Content-Type", "text/json;charset=utf-8").
                        method("POST", body).build())
                        .execute();
            } catch (IOException e) {

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends one saved event straight away. It builds the Global device header, joins header and
     * event JSON with a newline, encrypts the result and posts it to the collector.
     */
    class UploadAtOnceTask implements Runnable {

        long savedId;
        String json;

        UploadAtOnceTask(long savedId, String json) {
            this.savedId = savedId;
            this.json = json;
        }

        @Override
        public void run() {
            // Device, network, screen and location fields are collected fresh for each send.
            Global global = new Global();
            String operator = DeviceInfo.getOperatorName(context);
            String networkMode = DeviceInfo.getNetworkType(context);
            String ip = DeviceInfo.getWifiIpAddress(context);
            long clientSendTime = ServerTime.getServerTime();
            global.setDeviceName("android");
            global.setDeviceType(DeviceInfo.model);
            global.setManufacturer(DeviceInfo.manufacturer);
            global.setOs(DeviceInfo.release);
            global.setMacAddress(DeviceInfo.macAddress);
            global.setDeviceId(deviceId);
            global.setCarrierOperator(operator);
            global.setNetworkMode(networkMode);
            global.setIp(ip);
            global.setWidth(DeviceInfo.getScreenSize(context)[0]);
            global.setHeight(DeviceInfo.getScreenSize(context)[1]);
            global.setLatitude(latitude);
            global.setLongitude(longitude);
            global.setClientSendTime(clientSendTime);
            String imei = "";
            // Without config the header carries no app fields and an empty imei.
            if (config != null) {
                global.setVersion(config.deviceId);
                global.setChannel(config.deviceName);
                global.setUid(config.callback.getSessionTime());
                global.setAppId(config.trackKey);
                global.setExt(config.callback.getCommonParams());
                if (config.callback != null) {
                    imei = config.callback.getDeviceId();
                    global.setClientAb(config.callback.getAppKey());
                    global.setServerAb(null);
                }
            }
            global.setImei(imei);
            String r = new Gson().toJson(global); // Global 对象转成 json
            r = r + "\n";
            String rawJson = r + json; // 拼接基础信息和日志信息
            // An empty or null encryption result aborts before any network call, leaving the row
            // for a later batch.
            byte[] data = CryptoUtil.encrypt(rawJson,
                    "TRACE_ENCRYPT_KEY_PLACEHOLDER");
            String rm = null;
            if (data == null || data.length == 0) {
                return;
            }
            try {
                String collectorUrl = config.getCollectorUrl();
                TraceEnvironment callback = config.callback;
                rm = NetUtil.uploadJson(data, collectorUrl, callback);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The row is deleted only after a non-empty response and only for savedId > 0, so id 0
            // from a failed insert deletes nothing.
            if (!TextUtils.isEmpty(rm) && savedId > 0) {
                TraceDatabase.getInstance(context).deleteById(savedId);
            }
            // Called even when the send failed; an empty response is ignored there.
            handleUploadResponse(rm);
        }
    }

    /**
     * Batch upload run on the upload executor. It reads rows up to a limit, sends them behind the
     * same header as UploadAtOnceTask and, on success, deletes through the last row id.
     */
    class UploadTask implements Runnable {

        boolean fullUpload;
        int minCount;

        UploadTask(boolean fullUpload, int minCount) {
            this.fullUpload = fullUpload;
            this.minCount = minCount;
        }

        @Override
        public void run() {
            TraceDatabase database = TraceDatabase.getInstance(context);
            // A sampleRate of 0 becomes 500 before it is used as a fetch limit, so the read never
            // asks for zero rows.
            if (UbtSwitch.getInstance().sampleRate == 0) {
                UbtSwitch.getInstance().setSampleRate(500);
            }
            EventRecord record;
            // A full upload first rechecks the row count against config.timeout and then reads
            // min(sampleRate, batchSize, minCount) rows; e.g. 500, 200 and 35 read 35. Other
            // uploads read min(batchSize, sampleRate).
            if (fullUpload && minCount > 0) {
                long totalCount = database.countEvents();
                if (totalCount < config.timeout) {
                    // 数量未达到上报阈值
                    return;
                } else {
                    int fetchLength = Math.min(UbtSwitch.getInstance().sampleRate, config.batchSize);
                    fetchLength = Math.min(fetchLength, minCount);
                    record = database.readEvents(fetchLength);
                }
            } else {
                int fetchLength = Math.min(config.batchSize, UbtSwitch.getInstance().sampleRate);
                record = database.readEvents(fetchLength);
            }

            // An empty read means nothing is pending.
            if (!TextUtils.isEmpty(record.content)) {
                String content = record.content;
                int eventId = record.id;

                Global g = new Global();

                String operator = DeviceInfo.getOperatorName(context);
                String networkMode = DeviceInfo.getNetworkType(context);
                String ip = DeviceInfo.getWifiIpAddress(context);
                long clientSendTime = ServerTime.getServerTime();
                g.setDeviceName("android");
                g.setDeviceType(DeviceInfo.model);
                g.setManufacturer(DeviceInfo.manufacturer);
                g.setOs(DeviceInfo.release);
                g.setMacAddress(DeviceInfo.macAddress);
                g.setDeviceId(deviceId);
                g.setCarrierOperator(operator);
                g.setNetworkMode(networkMode);
                g.setIp(ip);
                g.setWidth(DeviceInfo.getScreenSize(context)[0]);
                g.setHeight(DeviceInfo.getScreenSize(context)[1]);
                g.setLatitude(latitude);
                g.setLongitude(longitude);
                g.setClientSendTime(clientSendTime);
                String imei = "";
                if (config != null) {
                    g.setVersion(config.deviceId);
                    g.setChannel(config.deviceName);
                    g.setUid(config.callback.getSessionTime());
                    g.setAppId(config.trackKey);
                    g.setExt(config.callback.getCommonParams());
                    if (config.callback != null) {
                        imei = config.callback.getDeviceId();
                        g.setClientAb(config.callback.getAppKey());
                        g.setServerAb(null);
                    }
                }
                g.setImei(imei);

                String basic = new Gson().toJson(g); // 将Global转成json
                basic = basic + "\n";
                String json = basic + content; // 拼接基础信息和日志信息
                byte[] data = CryptoUtil.encrypt(json,
                        "TRACE_ENCRYPT_KEY_PLACEHOLDER");
                String rm = null;
                if (data == null || data.length == 0) {
                    return;
                }
                try {
                    rm = NetUtil.uploadJson(data, config.getCollectorUrl(), config.callback);
                    // Updated only when uploadJson did not throw; the background case uses it to
                    // space uploads two minutes apart.
                    lastUploadTime = ServerTime.getServerTime();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                //删除成功上传的打点数据：
                if (!TextUtils.isEmpty(rm)) {
                    // lastSavedId moves to eventId only when deletion succeeds; uploadEvent then
                    // compares new row ids against it.
                    if (database.deleteUpToId(eventId)) {
                        lastSavedId = eventId;
                    }
                }
                handleUploadResponse(rm);
            }
        }
    }

    /**
     * Retries config requests after failures. failCount is raised by each failure and reset by
     * cancelPoll, and it picks the delay. networkType 1 re-queries versions when the timer fires;
     * any other value downloads the config again.
     */
    static final class PollManager {

        static PollManager instance = new PollManager();

        static PollManager getPollManager() {
            return instance;
        }

        private int networkType = 0;
        int failCount = 0;

        private Timer pollTimer;

        /**
         * The delay is computed on the event thread: failCount 0 means no timer, 1 waits 2 min, 2
         * waits 4 min, 3 waits 8 min, 4 or more wait 20 min. Callers raise failCount first, so the
         * first failure waits 2 minutes. A new poll cancels the pending one, so at most one poll
         * timer is live.
         */
        public final void schedulePoll(final int networkType) {
            this.networkType = networkType;
            if (XmTraceApi.getInstance().eventHandler == null) {
                return;
            }

            XmTraceApi.getInstance().eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    long delay = 0;
                    switch (failCount) {
                        case 0:
                            delay = 0;
                            break;
                        case 1:
                            delay = 2 * 60 * 1000L;
                            break;
                        case 2:
                            delay = 4 * 60 * 1000L;
                            break;
                        case 3:
                            delay = 8 * 60 * 1000L;
                            break;
                        default:
                            delay = 20 * 60 * 1000L;
                            break;
                    }

                    if (delay != 0) {
                        if (pollTimer != null) {
                            pollTimer.cancel();
                            pollTimer = null;
                        }
                        Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                // The network is checked again when the timer fires; without it
                                // this attempt is skipped, and the timer does not reschedule
                                // itself.
                                if (ViewTraceUtils.isNetworkAvailable(XmTraceApi.getInstance().context)) {
                                    if (PollManager.this.networkType == 1) {
                                        // 接口轮询
                                        XmTraceApi.getInstance().requestOsConfig(new ConfigInfo.OsInfo(
                                                ConfigInfo.TYPE_NATIVE, XmTraceApi.getInstance().config.deviceId, null));
                                    } else {
                                        // 下载轮询
                                        XmTraceApi.getInstance().downloadConfig(
                                                XmTraceApi.getInstance().config.getActiveVersion());
                                    }
                                }
                            }
                        };
                        timer.schedule(task, delay);
                        pollTimer = timer;
                    }
                }
            });
        }

        /**
         * interface返回值success时调用，下载参数直接在保存成功时调用
         */
        final void cancelPoll() {
            failCount = 0;
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer = null;
            }
        }

        /**
         * Raises the count that schedulePoll turns into a delay and that ConnectivityReceiver
         * checks before re-querying.
         */
        final void incrementFailCount() {
            this.failCount++;
        }
    }

    /**
     * MSG_APP_FOREGROUND and MSG_APP_BACKGROUND travel in arg1 of MSG_APP_STATE_CHANGE, so they
     * only need to differ from each other.
     */
    private static final int MSG_APP_STATE_CHANGE = 0x08;
    private static final int MSG_APP_FOREGROUND = 0x09;
    private static final int MSG_APP_BACKGROUND = 0x10;

    // 处理上报接口返回的开关、采样和配置版本信息
    private void handleUploadResponse(String uploadResponse) {
        // Runs on the upload thread after every send attempt.
        TraceLog.debug("XMTraceApi", "上传数据回调： " + uploadResponse);
        if (TextUtils.isEmpty(uploadResponse)) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(uploadResponse);
            // Missing "enable" or "sampling" keys count as allowed. Sampling membership is
            // computed from the deviceId hash, or from 0 when there is no device id.
            Boolean enable = obj.has("enable") ? obj.optBoolean("enable") : null;
            SampleTraceData sampleData = obj.has("sampling")
                    ? new SampleTraceData(obj.optJSONObject("sampling"), deviceId == null ? 0 : deviceId.hashCode())
                    : null;
            boolean inSampling = sampleData == null ? true : sampleData.inSamplingRange;
            boolean enableFlag = enable == null ? true : enable;
            // A server allowing tracing that is off locally sets remoteEnabled and calls
            // setEnabled(true), which re-runs init asynchronously; the else branch does the
            // reverse. enabled is then written at once. When only sampling excluded the device it
            // stays true here, and the posted setEnabled(false) writes false later.
            if (enableFlag && inSampling) {
                if (!enabled || !config.shouldTrace()) {
                    config.remoteEnabled = true;
                    setEnabled(true);
                }
                enabled = true;
            } else {
                if (enabled && config.shouldTrace()) {
                    config.remoteEnabled = false;
                    setEnabled(false);
                }
                enabled = enableFlag;
            }
            String configVersion = obj.optString("configVersion");
            // The server's pushSize replaces the batch threshold config.timeout, taking 0 when the
            // key is absent.
            config.timeout = obj.optInt("pushSize");
            int cid = obj.optInt("cid");
            // needsUpdate stores this as config.remoteVersion when it differs, which steers the
            // file name downloadConfig fetches.
            ConfigInfo.VersionInfo versionInfo = new ConfigInfo.VersionInfo(null, configVersion, cid);
            if (needsUpdate(versionInfo)) {
                downloadConfig(versionInfo);
            }
            // Events waiting for a config are dropped once tracing is off.
            if (!isTraceEnabled()) {
                clearCachedEvents();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== 依赖的数据和模型类 ====================

    private static long sessionId = ServerTime.getServerTime();

    /**
     * Page id with its start time from SystemClock.elapsedRealtime, kept by EventBuilder to
     * compute stay durations.
     */
    static final class PageEntry {

        public String pageId;
        public long startTime;

        public PageEntry(String pageId, long startTime) {
            this.pageId = pageId;
            this.startTime = startTime;
        }
    }

    /**
     * Messages run one at a time on the trace thread, which lets the config cases, processEvent
     * and uploadEvent share configModel and configReady in order.
     */
    class EventHandler extends Handler {
        EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // initLogicPages prepares the model before it is installed; configReady is set
                // even without a model, but events keep being cached until configModel is
                // non-null.
                case MSG_CONFIG_READY:
                    if (msg.obj instanceof ConfigDataModel) {
                        ConfigDataModel dataModel = (ConfigDataModel) msg.obj;
                        dataModel = dataModel.initLogicPages();
                        setConfigModel(dataModel);
                        configReady = true;
                    } else {
                        configReady = true;
                    }
                    break;
                // Replaces the model and replays cached events without touching configReady.
                case MSG_CONFIG_UPDATE:
                    if (msg.obj instanceof ConfigDataModel) {
                        setConfigModel(((ConfigDataModel) msg.obj).initLogicPages());
                    }
                    break;
                case MSG_PROCESS_EVENT:
                    if (msg.obj instanceof Event) {
                        Event event = (Event) msg.obj;
                        if (configModel != null && configReady) {
                            try {
                                processEvent(event);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // 配置未就绪, 先缓存
                            cacheEvent(event);
                            TraceLog.warn("XmTraceApi", "配置文件还未就绪-----viewId：" + event.getViewId());
                        }
                    }
                    break;
                case MSG_UPLOAD_EVENT:
                    if (msg.obj instanceof UploadEvent) {
                        UploadEvent event = (UploadEvent) msg.obj;
                        uploadEvent(event);
                    }
                    break;
                case MSG_APP_STATE_CHANGE:
                    // Only a background message schedules anything, and only when at least 120000
                    // ms (two minutes) have passed since the last batch and the database has rows;
                    // e.g. a background switch 90 s after an upload does nothing.
                    if (msg.arg1 != MSG_APP_FOREGROUND &&
                            ServerTime.getServerTime() - lastUploadTime >= 120000L
                            && TraceDatabase.getInstance(context).countEvents() > 0) {
                        scheduleUpload(false, 0);
                    }
                    break;
                case MSG_OS_VERSION_QUERY_COMPLETE: {
                    // The result is expected as {success, requested OsInfo, VersionInfos}; arrays
                    // of any other length are ignored.
                    Object[] result = (Object[]) msg.obj;
                    if (result.length == 3) {
                        boolean success = (boolean) result[0];
                        ConfigInfo.OsInfo requestOsInfo = (ConfigInfo.OsInfo) result[1];
                        ConfigInfo.VersionInfos response = (success && result[2] != null) ?
                                (ConfigInfo.VersionInfos) result[2] : null;
                        // Only failures for the native type feed the poll backoff, with the
                        // re-query type 1.
                        if (!success && requestOsInfo.type == ConfigInfo.TYPE_NATIVE) {
                            PollManager.getPollManager().incrementFailCount();
                            PollManager.getPollManager().schedulePoll(1);
                        }
                        if (response != null && response.data != null) {
                            // Any usable answer resets the backoff before the versions are
                            // examined.
                            PollManager.getPollManager().cancelPoll();
                            for (ConfigInfo.VersionInfo info : response.data) {
                                if (info.type == ConfigInfo.TYPE_NATIVE) {
                                    // Slot 1 set to 2 makes loadConfigAsync start the download
                                    // itself if it finishes later without a model.
                                    configStatus.set(1, 2);
                                    if (!TextUtils.isEmpty(info.versionValue) && needsUpdate(info)) {
                                        // 需要重新下载
                                        downloadConfig(info); // 下载
                                    }
                                    continue;
                                }
                                // A changed bundle version is stored and its config reloaded; an
                                // unchanged one is reloaded only when RnConfigManager's first
                                // counter is 1 and no config exists for the bundle, the same rule
                                // needsUpdate applies to the native config.
                                if (info.type == ConfigInfo.TYPE_RN) {
                                    RnConfigManager manager = RnConfigManager.InstanceHolder.INSTANCE;
                                    String bundle = info.getBundle();
                                    if (manager.rnInfoMap != null && info != null) {
                                        RNInfo rnInfo = manager.rnInfoMap.get(bundle);
                                        if (rnInfo != null) {
                                            if (!info.equals(rnInfo.getConfigVersion())) {
                                                rnInfo.setConfigVersion(info);
                                                RnConfigManager.updateRnConfig(rnInfo);
                                                continue;
                                            }
                                            if (manager.counters.get(0) == 1 && manager.configMap.get(bundle) == null) {
                                                rnInfo.setConfigVersion(info);
                                                RnConfigManager.updateRnConfig(rnInfo);
                                            }
                                        }
                                    }
                                }
                            }
                            // Set after every usable answer, as slot 1 of configStatus is for the
                            // native config.
                            RnConfigManager.InstanceHolder.INSTANCE.counters.set(1, 1);
                        }
                    }
                    break;
                }
                case MSG_CONFIG_DOWNLOAD_COMPLETE:
                    if (msg.obj instanceof ConfigFileManager.DownloadParams) {
                        ConfigFileManager.DownloadParams params = (ConfigFileManager.DownloadParams) msg.obj;
                        // errorCode 0 is success; anything else counts as a failure.
                        if (params.errorCode == 0) {
                            // 下载成功
                            if (!params.isDebug) {
                                ConfigInfo.VersionInfo versionInfo = params.versionInfo;
                                if (versionInfo != null) {
                                    config.currentVersion = versionInfo;
                                }
                                if (context != null) {
                                    SharedPreferences.Editor editor = TraceConfig.getPrefs(context).edit();
                                    editor.putString(config.getVersionPrefKey(), new Gson().toJson(versionInfo));
                                    editor.apply();
                                }
                            } else {
                                // Debug downloads update the bundle's version in memory and in the
                                // "rn_trace_config.cfg" preferences, keyed by bundle.
                                RnConfigManager manager = RnConfigManager.InstanceHolder.INSTANCE;
                                ConfigInfo.VersionInfo versionInfo = params.versionInfo;
                                if (versionInfo != null && versionInfo.getBundle() != null) {
                                    RNInfo rnInfo = manager.rnInfoMap.get(versionInfo.getBundle());
                                    if (rnInfo != null) {
                                        rnInfo.setConfigVersion(versionInfo);
                                    }
                                    String bundle = versionInfo.getBundle();
                                    try {
                                        SharedPreferences.Editor editor = getInstance().context
                                                .getSharedPreferences("rn_trace_config.cfg", 0).edit();
                                        editor.putString(bundle, new Gson().toJson(versionInfo));
                                        editor.apply();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            // Any success resets the poll backoff.
                            PollManager.getPollManager().cancelPoll();
                        } else {
                            // 下载失败
                            if (!params.isDebug) {
                                PollManager.getPollManager().incrementFailCount();
                                PollManager.getPollManager().schedulePoll(2);
                            }
                            Map<String, Object> prop = new HashMap<>();
                            prop.put("os", params.versionInfo.getBundle());
                            prop.put("result", params.errorCode + "");
                            prop.put("version", params.versionInfo.bundleVersion);
                            prop.put("errMsg", params.errorMessage);
                            config.callback.recordEventWithProps("download", "traceConfig", prop);
                        }
                    }
                    break;
                case MSG_SCHEDULE_UPLOAD:
                    scheduleUpload(false, 0);
                    break;

                case MSG_UPLOAD_ALL_PROGRAM: // 数据库中缓存的打点全部交给回调后清空
                    try {
                        TraceDatabase db = TraceDatabase.getInstance(context);
                        int count = 0;
                        // Drains in chunks. Each loadRecent batch is forwarded to the callback as
                        // "vtTrack" records and then removed with deleteLatest(count). A batch of
                        // 200 rows or fewer, or a failed delete, ends the loop. clearEvents
                        // removes any leftovers, and the preference keeps init from draining
                        // again.
                        while (true) {
                            List<String> recentEvents = db.loadRecent();
                            count = recentEvents.size();
                            if (count <= 0) {
                                break;
                            }
                            Gson gson = new Gson();
                            for (String content : recentEvents) {
                                UploadEvent uploadEvent = gson.fromJson(content, UploadEvent.class);
                                config.callback.recordEvent("vtTrack", uploadEvent.serviceId, content);
                            }
                            recentEvents.clear();
                            if (!db.deleteLatest(count)) {
                                break; // just in case
                            }
                            if (count <= 200) { // less than 200, no more
                                break;
                            }
                        }
                        db.clearEvents(); // finally clear table
                        TraceConfig.setPrefBoolean(context, "clear_db_cache", true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                // Posted by postEvent from the pending-page timer.
                case MSG_PROCESS_EVENT_HINTS:
                    if (msg.obj instanceof Event) {
                        Event event = (Event) msg.obj;
                        try {
                            sendWaitingPageEvent(event);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * When connectivity returns after at least one failed config request, re-queries the native
     * version right away instead of waiting for the poll timer.
     */
    final class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }
            boolean isAvailable = ViewTraceUtils.isNetworkAvailable(context);
            if (isAvailable) {
                PollManager pollManager = PollManager.getPollManager();
                if (pollManager.failCount > 0) {
                    ConfigInfo.OsInfo info = new ConfigInfo.OsInfo(
                            ConfigInfo.TYPE_NATIVE, XmTraceApi.this.config.deviceId, null);
                    XmTraceApi.this.requestOsConfig(info);
                }
            }
        }
    }

    /**
     * Builds manually tracked events such as start-up, page view, page exit and clicks, and posts
     * them as MSG_UPLOAD_EVENT. The static pageStartTimes and lastPageEntry are shared by all
     * builders and track the open page and its start time across calls.
     */
    public static final class EventBuilder {

        private static PageEntry lastPageEntry;
        private static ConcurrentMap<String, PageEntry> pageStartTimes = new ConcurrentHashMap<>();

        private List<ConfigModel.GRes> gResList;

        public String serviceId;
        public int metaId;

        private String currPage;

        private boolean uploadAtOnce;

        private int launchType;
        private Map<String, String> params;


        /**
         * metaId -1 and a null serviceId make send reject the builder until a setter fills them.
         */
        public EventBuilder() {
            uploadAtOnce = false;
            launchType = 6;
            params = new HashMap<>();
            metaId = -1;
            serviceId = null;
        }


        /**
         * Returns "" before config is set. The whole query string is then encoded again as a
         * single value, so each & and = becomes %26 and %3D.
         */
        public static String getCommonParams() {
            final XmTraceApi instance = XmTraceApi.getInstance();
            final TraceConfig config = instance.config;
            if (config == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            sb.append("appId=");
            final String appId = "1";
            sb.append(appId);
            sb.append("&deviceId=");
            sb.append(config.appName);
            sb.append("&sessionId=");
            sb.append(sessionId);
            sb.append("&seq=");
            sb.append(PluginAgent.getSeq());
            sb.append("&currPage=");
            sb.append(Event.getCurrPageStr());
            String srcModule = Event.getSrcModuleStr();
            if (!TextUtils.isEmpty(srcModule)) {
                sb.append("&srcModule=");
                sb.append(srcModule);
            }
            return java.net.URLEncoder.encode(sb.toString());
        }

        /**
         * 启动
         *
         * @param type 类型 （冷启动6，热启动7）
         */
        public final EventBuilder setStartUp(int type) {
            this.serviceId = "startUp";
            this.metaId = 1050;
            this.launchType = type;
            // Types other than 6 and 7 leave fromBack unset.
            if (type == 6) { // 冷启动
                params.put("fromBack", "0");
            } else if (type == 7) {
                params.put("fromBack", "1");
            }
            return this;
        }

        /**
         * currPage is pushed to Event.setExternalCurrPage at once, before send records the page's
         * start time.
         */
        public final EventBuilder setPageView(int metaId, String currPage, Map<String, String> mapProperty) {
            this.serviceId = "pageview";
            this.metaId = metaId;
            this.currPage = currPage;
            this.params.put("currPage", currPage);
            if (mapProperty != null) {
                this.params.putAll(mapProperty);
            }

            Event.setExternalCurrPage(currPage);

            return this;
        }

        /**
         * The currPage param is resolved here at build time, while this.currPage stays null, so
         * send resolves it again to look up the start time.
         */
        public final EventBuilder setPageExit(int metaId, Map<String, String> mapProperty) {
            this.serviceId = "pageExit";
            this.metaId = metaId;
            //当前页面
            this.params.put("currPage", getCurrentPage());
            if (mapProperty != null && mapProperty.size() > 0) {
                params.putAll(mapProperty);
            }
            return this;
        }


        /**
         * srcModule is also stored in Event, where the next page view reads it as prevModule.
         */
        public final EventBuilder setClick(int metaId, String srcModule, Map<String, String> mapProperty) {
            this.serviceId = "click";
            this.metaId = metaId;
            if (mapProperty != null) {
                this.params.putAll(mapProperty);
            }
            if (srcModule != null) {
                this.params.put("currModule", srcModule);
                Event.setSrcModuleStr(srcModule);
            }
            return this;
        }

        public final EventBuilder setClickButton(int metaId, Map<String, String> mapProperty) {
            this.serviceId = "clickButton";
            this.metaId = metaId;
            if (mapProperty != null) {
                this.params.putAll(mapProperty);
            }
            return this;
        }


        public final EventBuilder putParam(String key, String value) {
            this.params.put(key, value);
            return this;
        }

        public final EventBuilder putParams(Map<String, String> map) {
            if (map != null) {
                this.params.putAll(map);
            }
            return this;
        }

        /**
         * A missing serviceId or a metaId of 0 or less throws in debuggable builds and is dropped
         * silently otherwise.
         */
        public final void send() {
            if (TextUtils.isEmpty(this.serviceId)) {
                if (ViewTraceUtils.isDebuggable(XmTraceApi.getInstance().context)) {
                    throw new NullPointerException("埋点创建失败 serviceId 不能为空！");
                }
                return;
            }
            if (this.metaId <= 0) {
                if (ViewTraceUtils.isDebuggable(XmTraceApi.getInstance().context)) {
                    throw new NullPointerException("埋点创建失败 metaId 不能是小于等于0 的数字！");
                }
                return;
            }

            // prevPage is read before lastPageEntry is replaced, so it names the page shown before
            // this one. The start time uses elapsedRealtime, which keeps counting in deep sleep.
            if ("pageview".equals(this.serviceId)) {
                this.params.put("pageShowNum", "1");
                String lastSrcModule = Event.getSrcModuleStr();
                if (lastSrcModule != null) {
                    this.params.put("prevModule", lastSrcModule);
                }

                this.params.put("prevPage", getPrePage());

                // 记录当前时间
                PageEntry pageEntry = new PageEntry(this.currPage, SystemClock.elapsedRealtime());
                pageStartTimes.put(this.currPage, pageEntry);
                lastPageEntry = pageEntry;
            } else if ("pageExit".equals(this.serviceId)) {
                // Exiting with no known page sends nothing.
                if (TextUtils.isEmpty(this.currPage)) {
                    this.currPage = getCurrentPage();
                }
                if (this.currPage == null) {
                    return;
                }

                // 计算停留时长
                PageEntry pageEntry = pageStartTimes.remove(this.currPage);
                if (pageEntry != null) {
                    long stayTm = SystemClock.elapsedRealtime() - pageEntry.startTime;
                    // 对停留时间向上取整
                    long seconds = (long) Math.ceil(stayTm / 1000.0D);
                    params.put("durationTime", String.valueOf(seconds));
                } else {
                    this.params.put("durationTime", "0");
                }
            }
            // Events of any type fall back to the builder's current page when no currPage param
            // was set.
            if (TextUtils.isEmpty(params.get("currPage"))) {
                this.params.put("currPage", getCurrentPage());
            }

            final UploadEvent uploadEvent = new UploadEvent(
                    this.serviceId,
                    ServerTime.getServerTime(),
                    0,
                    this.metaId,
                    this.params,
                    true,
                    sessionId,
                    gResList,
                    PluginAgent.getSeq(),
                    0);
            // The bookkeeping above (page start times, prevPage) has already happened, so it runs
            // even while tracing is disabled.
            if (getInstance() == null || !getInstance().isTraceEnabled() || getInstance().eventHandler == null) {
                return;
            }
            // Cold start-ups (type 6) go out immediately; hot start-ups wait for a batch.
            if ("startUp".equals(uploadEvent.serviceId)) {
                if (this.launchType == 6) { // 冷启动
                    uploadEvent.setUploadAtOnce(true);
                }
            }
            if (uploadAtOnce) {
                uploadEvent.setUploadAtOnce(true);
            }
            getInstance().eventHandler.sendMessage(
                    getInstance().eventHandler.obtainMessage(MSG_UPLOAD_EVENT, uploadEvent));
        }

        /**
         * Falls back to Event's current page string only until the first page view sent through a
         * builder.
         */
        private static String getCurrentPage() {
            if (lastPageEntry != null) {
                return lastPageEntry.pageId;
            } else {
                String externalCurrPageStr = Event.getCurrPageStr();
                return externalCurrPageStr;
            }
        }

        /**
         * Returns "" before any page view; otherwise it also pushes the previous page id to Event.
         */
        private static String getPrePage() {
            String prePage = "";

            if (lastPageEntry != null) { // 上一页
                Event.setExternalPrePageStr(lastPageEntry.pageId);
                prePage = lastPageEntry.pageId;
            }
            return prePage;
        }
    }


    public interface TraceListener {

    }

    /**
     * Message codes for eventHandler; MSG_LOCAL_DATA_READY goes to handler instead.
     */
    private static final int MSG_CONFIG_READY = 0x01;
    private static final int MSG_CONFIG_UPDATE = 0x02;
    private static final int MSG_LOCAL_DATA_READY = 0x03;

    private static final int MSG_PROCESS_EVENT = 0x04;
    private static final int MSG_UPLOAD_EVENT = 0x05;
    /**
     * MSG_UPLOAD_ALL_PROGRAM (0x33) equals the 51 that init sends directly.
     */
    private static final int MSG_CONFIG_DOWNLOAD_COMPLETE = 0x30;
    private static final int MSG_OS_VERSION_QUERY_COMPLETE = 0x31;
    private static final int MSG_SCHEDULE_UPLOAD = 0x32;
    private static final int MSG_UPLOAD_ALL_PROGRAM = 0x33; // 数据库中保存的打点全部交给回调
    private static final int MSG_PROCESS_EVENT_HINTS = 0x34;

    public interface TraceCallback {

    }

    /**
     * Initialized on the first getInstance call, so the instance is built once, under the
     * class-initialization lock.
     */
    private static class InstanceHolder {
        public static XmTraceApi instance = new XmTraceApi();
    }
}
