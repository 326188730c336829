/*
 * Coordinates an in-app performance monitor through a process-wide singleton. It stores the host's
 * init config, sets up a file-writer thread and per-module upload sampling, and decides for every
 * record a module reports whether it is logged through XmLogger, queued for local files, or
 * dropped. Configuration comes either from a built-in JSON map in debug builds or from
 * ConfigManager's request, and applying it goes through configSyncSuccess, which resets sampling
 * state and initializes or releases each registered module with the shared logger. init must run
 * before the logging and upload paths, since they read the context, config and writer handler it
 * sets. A separate debugger mode registers ApmMarker callbacks that keep records away from the
 * upload path.
 */
package com.ximalaya.ting.android.apm;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apm.config.ApmModules;
import com.ximalaya.ting.android.apm.config.ApmUrls;
import com.ximalaya.ting.android.apm.upload.UploadTask;
import com.ximalaya.ting.android.apm.data.ApmInitConfig;
import com.ximalaya.ting.android.apm.data.ModuleInfo;
import com.ximalaya.ting.android.apm.localfile.LocalFileManager;
import com.ximalaya.ting.android.apm.localfile.StatRecords;
import com.ximalaya.ting.android.apmbase.ApmBaseConfig;
import com.ximalaya.ting.android.apmbase.IApmModule;
import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmlog.manager.XmLogConfig;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.LogUploadHandler;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.SyncLogUploadHandler;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.UploadConfig;
import com.ximalaya.ting.android.xmutil.ContextUtil;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Host must call {@link #init(Application, boolean, ApmInitConfig, ClientProvider)} before uploading data
 * and logging data.
 */
@Keep
public class XmApm {

    /**
     * personal data type
     */
    public static final String PLAY_ERROR_DATA = "play_error_data";

    private static final int OVER_SEA_APP_ID = 1999;

    /**
     * Reports the outcome of a dump upload; uploadZipFile forwards the listener's success or
     * failure here after deleting the uploaded file.
     */
    @Keep
    public interface UploadCallback {

        /**
         * Upload success.
         */
        void onSuccess();

        /**
         * Upload failed.
         *
         * @param reason failed reason
         */
        void onFailure(String reason);
    }

    /**
     * Host config kept by reference from init; changeUser writes the uid into this same object and
     * checkAppVersion may rewrite its version field.
     */
    private ApmInitConfig mApmInitConfig;

    /**
     * Application context set by init or initForDebugger; syncConfig and checkModuleUpload
     * dereference it without a check, so one of those must have run first.
     */
    @SuppressLint("StaticFieldLeak")
    private Context mContext;
    private Application mApp;

    /**
     * Per-module upload decision, cached until the next configSyncSuccess clears it; ArrayMap is
     * not thread-safe, so every access synchronizes on the map itself.
     */
    private final Map<String, Boolean> mModuleUploadSwitchCache = new ArrayMap<>();

    /**
     * Supplies the OkHttpClient for uploads; when null, uploadZipFile builds a default client.
     */
    private ClientProvider mFactory;

    /**
     * True means we allow debug.
     */
    private boolean mIsDebuggable = false;

    /**
     * Set only after init's argument checks pass, so a rejected call leaves init callable again;
     * volatile so a call on another thread sees the flag.
     */
    private volatile boolean hasInit = false;

    /**
     * Recreated on every config sync; the logger treats null as no config synced yet and drops
     * records until the first sync.
     */
    @Keep
    private StatRecords mStatisticsManager;

    /**
     * Shared sink handed to every module. With a debugger attached, records go no further than
     * serialization. Otherwise a record needs a synced StatRecords and a config for its module,
     * and is then sent to XmLogger, queued for the file writer, both, or dropped, depending on
     * upload sampling and the record's own flags.
     */
    private final IModuleLogger logger = new IModuleLogger() {
        @Override
        public final void log(String moduleName, String dataCategory, String dataType, AbsStatData data) {
            if (data == null) {
                return;
            }
            // While any debugger callback is registered, each non-null callback triggers one
            // serialize call, and the record never reaches XmLogger or the local files.
            if (mDebuggerCallbackList != null && !mDebuggerCallbackList.isEmpty()) {
                for (final ApmMarker callback : mDebuggerCallbackList) {
                    if (callback != null) {
                        data.serialize();
                    }
                }
                return;
            }

            if (mStatisticsManager != null) {
                StatRecords statRecords = mStatisticsManager;

                // Records from a module with no config entry are dropped.
                ModuleConfig moduleConfig = ConfigManager.SingletonHolder.getInstance().getModuleConfig(moduleName);
                if (moduleConfig != null) {
                    // Pre-sampling needs both the module config and the record to ask for it; it
                    // decides whether a record already sent to XmLogger is also written to file.
                    boolean isPreSampleEnabled = moduleConfig.isPreSample() && data.needPreSample();
                    // Cached per module; see checkModuleUpload for the daily sampling rule.
                    boolean allowUpload = getInstance().checkModuleUpload(moduleName);
                    Logger.c("StatisticsManager", "check upload for module : " + moduleName + " is " + allowUpload);
                    boolean needWriteFile = true;
                    // Records that should not upload skip the checks below and go straight to the
                    // file writer.
                    if (data.shouldUpload()) {
                        // fullSampling lets a record bypass the per-device sample decision.
                        if (allowUpload || data.fullSampling()) {
                            // Records that need no statistics are sent to XmLogger right away, and
                            // they also reach the file writer only when pre-sampling is on, e.g. a
                            // network record under the debug config, where preSample is true.
                            if (!data.needStatistic()) {
                                XmLogger.log(dataCategory, dataType, data.serialize());
                                if (!isPreSampleEnabled) {
                                    return;
                                }
                            }
                        } else {
                            // An unsampled io_leak record is dropped without releasing its module.
                            // Any other unsampled record releases its whole module, so no more
                            // data comes from it until a later sync initializes it again.
                            if ("io_leak".equals(dataType)) {
                                needWriteFile = false;
                            } else {
                                getInstance().releaseModuleByName(moduleName);
                                return;
                            }
                        }
                    }

                    // File writes are posted as message 0 carrying a StatEntry, so disk work runs
                    // on apm-file-writer-thread; before init creates the handler, the record is
                    // dropped.
                    if (needWriteFile) {
                        LocalFileManager manager = LocalFileManager.getInstance();
                        if (manager.writerHandler != null) {
                            Message message = manager.writerHandler
                                    .obtainMessage(0, manager.new StatEntry(dataCategory, dataType, data));
                            manager.writerHandler.sendMessage(message);
                        }
                    }
                }
            }
        }
    };

    /**
     * Debugger callbacks added by connectDebugger and removed by closeDebugger; copy-on-write so
     * the logger can iterate while other threads change the list.
     */
    @NonNull
    private List<ApmMarker> mDebuggerCallbackList = new CopyOnWriteArrayList<>();

    /**
     * Holder class: the JVM creates INSTANCE lazily and thread-safely on the first getInstance
     * call.
     */
    static final class InstanceHolder {
        private static final XmApm INSTANCE = new XmApm();
    }

    @Keep
    public static XmApm getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Private, so getInstance is the only way to obtain the instance.
     */
    private XmApm() {
    }

    /**
     * 初始化XmApm模块，并开启ting-android-log模块
     */
    @Keep
    public void initWithXLog(Application context, boolean isDebuggable, ApmInitConfig apmInitConfig, ClientProvider xmClientProvider, UploadConfig uploadConfig) {
        // Rejects the call if any argument is null. Otherwise it configures XmLogger with syncing
        // and file writing on and encryption off, then runs the regular init at default thread
        // priority.
        if (context == null || apmInitConfig == null || xmClientProvider == null || uploadConfig == null) {
            Log.i("XmApm", "initWithXLog error");
            return;
        }
        // Any Throwable, including one from XmLogger.init, is printed and swallowed; if
        // XmLogger.init throws, init is skipped and the caller gets no error.
        try {
            XmLogger.init(context, new XmLogConfig.Builder()
                    .setSyncEnable(true)
                    .setWritFileEnable(true)
                    .setEncryptEnable(false)
                    .setUploadHandler(new LogUploadHandler(context, uploadConfig))
                    .setUploadSyncLogHandler(new SyncLogUploadHandler(context, uploadConfig))
                    .build());
            // If init rejects the config, XmLogger stays initialized while APM does not.
            init(context, isDebuggable, apmInitConfig, Process.THREAD_PRIORITY_DEFAULT, xmClientProvider);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Setup method.
     *
     * @param app            application
     * @param isDebuggable   true means we allow debug
     * @param apmInitConfig  init config
     * @param priority       apm worker thread priority
     * @param clientProvider client provider
     */
    @Keep
    public void init(Application app, boolean isDebuggable, ApmInitConfig apmInitConfig, int priority, ClientProvider clientProvider) {
        // Only the first successful call takes effect; later calls, even with a different config,
        // are ignored.
        if (hasInit) {
            return;
        }

        if (apmInitConfig == null) {
            return;
        }
        // An empty version is rejected before anything is stored; app is dereferenced just below
        // without a check, so it must be non-null.
        if (TextUtils.isEmpty(apmInitConfig.version)) {
            return;
        }

        // Points the shared prefs holder at apm_data_cache, which postApmData writes into.
        SharedPrefsManager sharedPrefsManager = SharedPrefsManager.getInstance();
        sharedPrefsManager.context = app;
        sharedPrefsManager.prefs = app.getSharedPreferences("apm_data_cache", Context.MODE_PRIVATE);

        // Normalizes the version before the config is stored and passed to config requests and
        // uploads.
        checkAppVersion(apmInitConfig);

        hasInit = true;
        mApp = app;
        mContext = app;
        mIsDebuggable = isDebuggable;
        mApmInitConfig = apmInitConfig;
        mFactory = clientProvider;
        ApmBaseConfig.appId = apmInitConfig.appId;
        ApmUrls.environment = apmInitConfig.env;

        // ConfigManager gets the context before the background task loads cached configs.
        ConfigManager.SingletonHolder.getInstance().context = mContext;

        LocalFileManager localFileManager = LocalFileManager.getInstance();
        // Guarded by enabled, so the directories, interval and writer thread are set up only once;
        // if the flag is already true, the existing values are kept.
        if (!localFileManager.enabled) {
            localFileManager.enabled = true;
            localFileManager.context = app;

            // Uses app-specific external storage when it is mounted or not removable, and internal
            // files otherwise.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
                localFileManager.logDir = app.getExternalFilesDir("xm_apm");
                localFileManager.dumpDir = app.getExternalFilesDir("apm_dump");
            } else {
                localFileManager.logDir = new File(app.getFilesDir(), "xm_apm");
                localFileManager.dumpDir = new File(app.getFilesDir(), "apm_dump");
            }
            // getExternalFilesDir can return null when storage is unavailable, so both directories
            // then fall back to internal storage together.
            if (localFileManager.logDir == null || localFileManager.dumpDir == null) {
                localFileManager.logDir = new File(app.getFilesDir(), "xm_apm");
                localFileManager.dumpDir = new File(app.getFilesDir(), "apm_dump");
            }

            // Debug builds use a 5-minute timestamp interval (300000 ms) and release builds 60
            // minutes (3600000 ms).
            if (isDebuggable) {
                LocalFileManager.timestampInterval = TimeUnit.MINUTES.toMillis(5);
            } else {
                LocalFileManager.timestampInterval = TimeUnit.MINUTES.toMillis(60);
            }

            // The priority argument applies to this writer thread, whose looper backs the handler
            // that runs every file write in order.
            HandlerThread handlerThread = new HandlerThread("apm-file-writer-thread", priority);
            handlerThread.start();
            localFileManager.writerHandler = localFileManager.new WriterHandler(handlerThread.getLooper());
        }

        // Set before the background task starts, so config requests can use the host's client.
        ConfigManager.SingletonHolder.getInstance().clientProvider = clientProvider;
        // Config loading and requests run off the calling thread, so init returns before any
        // module is initialized.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Cached module configs are only loaded when the debug config is not in use
                if (mIsDebuggable) {
                    // The switch defaults to true, so a debug install uses syncConfig's built-in
                    // map unless the switch has been turned off.
                    SharedPreferences preferences = mContext.getSharedPreferences("xm_apm", Context.MODE_PRIVATE);
                    boolean useDebugConfig = preferences.getBoolean("use_debug_config", true);
                    if (!useDebugConfig) {
                        ConfigManager.SingletonHolder.getInstance().loadModuleConfigs();
                    }
                } else {
                    ConfigManager.SingletonHolder.getInstance().loadModuleConfigs();
                }
                // Order matters: syncConfig runs after the cache load, then the upload config is
                // requested with the same host config.
                syncConfig();
                ConfigManager.SingletonHolder.getInstance().requestUploadConfig(mApmInitConfig);
            }
        });
    }

    /**
     * Same as the full init, with the default worker-thread priority.
     */
    @Keep
    public void init(Application app, boolean isDebuggable, ApmInitConfig apmInitConfig, ClientProvider clientProvider) {
        init(app, isDebuggable, apmInitConfig, Process.THREAD_PRIORITY_DEFAULT, clientProvider);
    }

    /**
     * With asyncUpload false, only the upload config is requested and the callback is never
     * invoked; with true, the local log upload starts with empty second and third arguments.
     */
    @Keep
    public void dumpLogFile(UploadCallback callback, boolean asyncUpload) {
        if (!asyncUpload) {
            ConfigManager.SingletonHolder.getInstance().requestUploadConfig(mApmInitConfig);
            return;
        }
        LocalFileManager.getInstance().uploadLog(callback, "", "", asyncUpload);
    }

    /**
     * Init api for debugger, this is a separate group of modules. The most important difference is they don't
     * rely on normal flows such as fetching debug config.
     */
    @Keep
    public void initForDebugger(Application context, boolean isDebuggable, ApmMarker callback,
                                String... moduleList) {
        // Stores only the context and debug flag: hasInit stays false, and no config, file writer
        // or StatRecords is created here.
        mApp = context;
        mContext = context;
        mIsDebuggable = isDebuggable;
        connectDebugger(callback, moduleList);
    }

    /**
     * Changes the global environment, then re-syncs; before init the sync does nothing, because no
     * host config exists yet.
     */
    @Keep
    public void switchEnv(int environment) {
        ApmUrls.environment = environment;
        syncConfig();
    }

    @Keep
    public void changeUser(long uid) {
        if (mApmInitConfig == null) {
            return;
        }
        // An unchanged uid skips the re-sync; a new uid is written into the shared config before
        // syncing, so the sync uses it.
        if (mApmInitConfig.uid == uid) {
            return;
        }
        mApmInitConfig.uid = uid;
        syncConfig();
    }

    /**
     * Chooses the config source. In debug builds with the switch on, the built-in map is parsed
     * and applied synchronously on the calling thread; otherwise ConfigManager.requestConfig gets
     * the host config.
     */
    @Keep
    private void syncConfig() {
        if (mApmInitConfig == null) {
            return;
        }
        if (mIsDebuggable) {
            SharedPreferences preferences = mContext.getSharedPreferences("xm_apm", Context.MODE_PRIVATE);
            boolean useDebugConfig = preferences.getBoolean("use_debug_config", true);

            if (useDebugConfig) {
                // Built-in debug config: every listed module is enabled with sampleRate 1, so
                // checkCanUploadBySampleRate works with a modulus of 1 and every device passes
                // every day. Network and evilmethod also turn on pre-sampling, and the all entry
                // turns local file upload off.
                String json = "{" +
                        "  \"all\": {" +
                        "    \"needUploadLocalFile\": false," +
                        "    \"sampleRate\": 1," +
                        "    \"submitInterval\": 3600000," +
                        "    \"isEnable\": true" +
                        "  }," +
                        "  \"memory\": {" +
                        "    \"exception\": {" +
                        "      \"ioLeakThreshold\": \"20\"," +
                        "      \"usageRate\": 0.5," +
                        "      \"size\": \"400\"," +

                        "      \"dump\": \"{\\\"isEnable\\\" : false,\\\"rate\\\" : 0.01, \\\"leakCountThreshold\\\" : 10, \\\"thresholdIncrement\\\" : 15}\"" +
                        "    }," +
                        "    \"sampleInterval\": 120000," +
                        "    \"preSample\": false," +
                        "    \"sampleRate\": 1," +
                        "    \"isPreSample\": false," +
                        "    \"isEnable\": true" +
                        "  }," +
                        "  \"io\": {" +
                        "    \"sampleInterval\": \"10000\"," +
                        "    \"preSample\": false," +
                        "    \"sampleRate\": 1," +
                        "    \"isEnable\": true" +
                        "  }," +
                        "  \"fps\": {" +
                        "    \"exception\": {" +
                        "      \"skippedCount\": \"40\"" +
                        "    }," +
                        "    \"sampleInterval\": 60000," +
                        "    \"preSample\": false," +
                        "    \"isPreSample\": false," +
                        "    \"sampleRate\": 1," +
                        "    \"isEnable\": true" +
                        "  }," +
                        "  \"cpu\": {" +
                        "    \"sampleInterval\": 60000," +
                        "    \"preSample\": false," +
                        "    \"sampleRate\": 1," +
                        "    \"isPreSample\": false," +
                        "    \"isEnable\": true" +
                        "  }," +
                        "  \"filesize\": {" +
                        "    \"sampleInterval\": \"10000\"," +
                        "    \"preSample\": false," +
                        "    \"sampleRate\": 1," +
                        "    \"isEnable\": true" +
                        "  }," +
                        "  \"network\": {" +
                        "    \"sampleInterval\": 10000," +
                        "    \"preSample\": true," +
                        "    \"sampleRate\": 1," +
                        "    \"isPreSample\": true," +
                        "    \"isEnable\": true" +
                        "  }," +
                        "  \"networkerror\": {" +
                        "    \"sampleInterval\": \"10000\"," +
                        "    \"preSample\": false," +
                        "    \"sampleRate\": 1," +
                        "    \"isEnable\": true" +
                        "  }," +
                        "  \"evilmethod\": {" +
                        "    \"sampleInterval\": 10000," +
                        "    \"preSample\": true," +
                        "    \"sampleRate\": 1," +
                        "    \"isPreSample\": true," +
                        "    \"isEnable\": true" +
                        "  }," +
                        "  \"pages\": {" +
                        "    \"sampleInterval\": 10000," +
                        "    \"preSample\": false," +
                        "    \"sampleRate\": 1," +
                        "    \"isPreSample\": false," +
                        "    \"isEnable\": true" +
                        "  }," +
                        "  \"inflate\": {" +
                        "    \"sampleInterval\": 10000," +
                        "    \"preSample\": false," +
                        "    \"sampleRate\": 1," +
                        "    \"isPreSample\": false," +
                        "    \"isEnable\": true" +
                        "  }," +
                        "  \"startup\": {" +
                        "    \"sampleInterval\": 10000," +
                        "    \"preSample\": false," +
                        "    \"sampleRate\": 1," +
                        "    \"isPreSample\": false," +
                        "    \"isEnable\": true" +
                        "  }," +
                        "  \"flow\": {" +
                        "    \"sampleInterval\": 60000," +
                        "    \"preSample\": false," +
                        "    \"sampleRate\": 1," +
                        "    \"isPreSample\": false," +
                        "    \"isEnable\": true" +
                        "  }," +
                        "  \"cdn\": {" +
                        "    \"sampleInterval\": 60000," +
                        "    \"preSample\": false," +
                        "    \"sampleRate\": 1," +
                        "    \"isPreSample\": false," +
                        "    \"isEnable\": true" +
                        "  }," +
                        "  \"appData\": {" +
                        "    \"sampleInterval\": 60000," +
                        "    \"preSample\": false," +
                        "    \"sampleRate\": 1," +
                        "    \"isPreSample\": false," +
                        "    \"isEnable\": true" +
                        "  }" +
                        "}";

                ConfigManager configManager = ConfigManager.SingletonHolder.getInstance();
                Type type = new ModuleConfigTypeTokenAlt(configManager).getType();
                // Parsed into a map keyed by module name.
                Map<String, ModuleConfig> map = new Gson().fromJson(json, type);
                // putAll replaces the listed modules but keeps any other entries already present,
                // while holding the ConfigManager's monitor.
                synchronized (configManager) {
                    configManager.moduleConfigs.putAll(map);
                }
                // false marks that no remote config was fetched; configSyncSuccess forwards it to
                // the file writer as message 2.
                configSyncSuccess(false);
                return;
            }
        }
        // Release builds, and debug builds with the switch off, get their config through
        // ConfigManager instead.
        ConfigManager.SingletonHolder.getInstance().requestConfig(mApmInitConfig);
    }

    /**
     * Persists the switch only; it takes effect on the next syncConfig, for example from
     * switchEnv, changeUser, closeDebugger or init in a new process. Ignored before a context is
     * set.
     */
    @Keep
    public void updateDebugConfigSwitch(boolean status) {
        if (mContext == null) {
            return;
        }
        mContext.getSharedPreferences("xm_apm", Context.MODE_PRIVATE).edit().putBoolean("use_debug_config", status).apply();
    }

    /**
     * 默认是走debug配置
     */
    @Keep
    public boolean getDebugConfigSwitch() {
        // Without a context, returns true to match the stored default.
        if (mContext == null) {
            return true;
        }
        return mContext.getSharedPreferences("xm_apm", Context.MODE_PRIVATE).getBoolean("use_debug_config", true);
    }

    /**
     * @return apm config
     */
    @Keep
    ApmInitConfig getConfig() {
        return mApmInitConfig;
    }

    /**
     * Decides once per module per sync whether its data may upload. A stored timestamp less than
     * one day old means true. Otherwise the sample rate is checked again: a pass stores the
     * current time, so the answer stays true across restarts for 24 hours, and a fail removes the
     * key. Example: passed at 10:00, a new process at 20:00 returns true without checking again.
     */
    @Keep
    public boolean checkModuleUpload(String moduleName) {
        synchronized (mModuleUploadSwitchCache) {
            Boolean canUpload = this.mModuleUploadSwitchCache.get(moduleName);
            if (canUpload == null) {
                SharedPreferences preferences = mContext.getSharedPreferences("xm_apm", Context.MODE_PRIVATE);
                long uploadTimestamp = preferences.getLong(UploadTimestampKeys.uploadTimestampKey(moduleName), -1L);
                if (uploadTimestamp <= 0L || (System.currentTimeMillis() - uploadTimestamp >= TimeUnit.DAYS.toMillis(1))) {
                    canUpload = getInstance().checkCanUploadBySampleRate(moduleName);
                    if (canUpload) {
                        preferences.edit().putLong(UploadTimestampKeys.uploadTimestampKey(moduleName), System.currentTimeMillis()).apply();
                    } else {
                        preferences.edit().remove(UploadTimestampKeys.uploadTimestampKey(moduleName)).apply();
                    }
                } else {
                    canUpload = true;
                }
                // Cached until configSyncSuccess clears the map, so crossing midnight during one
                // sync does not change the answer.
                this.mModuleUploadSwitchCache.put(moduleName, canUpload);
            }
            return canUpload;
        }
    }

    /**
     * Check whether to upload data under sample rate.
     *
     * @return True means do upload.
     */
    @Keep
    private boolean checkCanUploadBySampleRate(String moduleName) {
        // A missing host config or module config means no upload.
        if (mApmInitConfig == null) {
            return false;
        }
        ModuleConfig config = ConfigManager.SingletonHolder.getInstance().getModuleConfig(moduleName);
        if (config == null) {
            return false;
        }
        // The sample rate becomes a modulus: 0.1 gives 10, 0.3 gives round(3.33) = 3, and any rate
        // of 0.67 or more gives 1, which makes both remainders 0, so the result is always true.
        long module = Math.round(1.0 / config.getSampleRate());
        // Without a device id, every device has remainder 0 and uploads on the same days.
        int deviceNumber = 0;
        if (!TextUtils.isEmpty(mApmInitConfig.deviceId)) {
            deviceNumber = mApmInitConfig.deviceId.hashCode();
        }
        long day = System.currentTimeMillis() / TimeUnit.DAYS.toMillis(1);
        // Java's % keeps the sign of the hash, so negative remainders are shifted into 0 to
        // module-1: hash -7 with module 10 gives -7 + 10 = 3.
        long dn_mod = deviceNumber % module;
        if (dn_mod < 0) {
            dn_mod += module;
        }
        // Day index since the epoch, reduced the same way; with module 10, a device with remainder
        // 3 uploads only on days whose index ends in 3, one day in ten, and devices with other
        // remainders use other days.
        long day_mod = Math.abs(day % module);
        return dn_mod == day_mod;
    }

    /**
     * Stores both values in one edit so they are written together; does nothing before an
     * application is stored.
     */
    @Keep
    public synchronized void saveLastTimestamp(long timestamp, long sessionId) {
        if (mApp == null) {
            return;
        }
        mApp.getSharedPreferences("xm_apm", Context.MODE_PRIVATE).edit()
                .putLong("last_write_timestamp", timestamp).putLong("last_session_id", sessionId).apply();
    }

    /**
     * Returns -1 when nothing was saved or no application is stored; getLastSessionId below
     * behaves the same way.
     */
    @Keep
    public long getLastWriteTimestamp() {
        if (mApp == null) {
            return -1L;
        }
        return mApp.getSharedPreferences("xm_apm", Context.MODE_PRIVATE).getLong("last_write_timestamp", -1L);
    }

    @Keep
    public long getLastSessionId() {
        if (mApp == null) {
            return -1L;
        }
        return mApp.getSharedPreferences("xm_apm", Context.MODE_PRIVATE).getLong("last_session_id", -1L);
    }

    /**
     * Turns off needUploadLocalFile in the cached all entry by rewriting the persisted JSON; only
     * the persisted copy is changed here, not the configs already held by ConfigManager.
     */
    @Keep
    public void closeLocalDumpSwitch() {
        ConfigManager configManager = ConfigManager.SingletonHolder.getInstance();

        if (configManager.context == null) {
            return;
        }
        SharedPreferences preferences = configManager.context.getSharedPreferences("xm_apm", Context.MODE_PRIVATE);

        // Nothing to change when no config has been cached.
        String json = preferences.getString("module_config_list", "");

        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            Type type = new ModuleConfigTypeToken(configManager).getType();
            Map<String, ModuleConfig> configsMap = new Gson().fromJson(json, type);
            // A cached map without an all entry is written back with only Gson's re-serialization
            // applied.
            ModuleConfig allModuleConfigs = configsMap.get("all");
            boolean uploadOpen = false;
            if (allModuleConfigs != null) {
                allModuleConfigs.setNeedUploadLocalFile(uploadOpen);
                configsMap.put("all", allModuleConfigs);
            }
            json = new Gson().toJson(configsMap);
            preferences.edit().putString("module_config_list", json).apply();
        } catch (Exception e) {
            // Malformed cached JSON is printed and left as it is.
            e.printStackTrace();
        }
    }

    /**
     * To upload zip file.
     *
     * @param dumpId      dump id
     * @param asyncUpload upload asynchronously or not
     * @param uploadFile  file to upload
     * @param callback    upload callback
     */
    @Keep
    public void uploadZipFile(final String dumpId, final boolean asyncUpload, final File uploadFile, final UploadCallback callback) {
        OkHttpClient mHttpClient;
        // Uses the host's client when a provider exists, and a default client otherwise, e.g.
        // before init.
        if (mFactory != null) {
            mHttpClient = mFactory.getHttpClient();
        } else {
            mHttpClient = new OkHttpClient();
        }
        UploadTask uploadTask = new UploadTask(mHttpClient, dumpId, asyncUpload, uploadFile, mApmInitConfig);
        // The file is deleted whether the upload succeeds or fails, so a failed dump cannot be
        // retried from the same file.
        uploadTask.listener = new UploadTask.UploadListener() {
            @Override
            public void onUploadSuccess() {
                uploadFile.delete();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onUploadFailure(String reason) {
                uploadFile.delete();

                Logger.c("XmApm", "upload zip file failure, msg : " + reason);

                if (callback != null) {
                    callback.onFailure(reason);
                }
            }
        };
        // AsyncTask.execute runs the task on the shared serial executor, so uploads queue behind
        // other AsyncTask work.
        AsyncTask.execute(uploadTask);
    }

    /**
     * Config sync take place at whatever thread.
     */
    void configSyncSuccess(boolean fetchConfig) {
        // A fresh StatRecords is what lets the logger accept records, so it is set before modules
        // are given that logger.
        mStatisticsManager = new StatRecords();

        // Clearing forces every module's upload decision to be worked out again with the new
        // sample rates.
        synchronized (mModuleUploadSwitchCache) {
            this.mModuleUploadSwitchCache.clear();
        }

        // Expects an all entry to exist; when it is disabled, every module is released and the
        // main-process notice below is skipped.
        ModuleConfig baseConfig = ConfigManager.SingletonHolder.getInstance().getModuleConfig("all");
        if (!baseConfig.isEnable()) {
            stopAll();
            return;
        }
        // Each registered module is loaded, then initialized with the shared logger if its config
        // is enabled, or released if not; modules without a config are left untouched. The
        // anti-serializer is registered under the ModuleInfo name for enabled and disabled modules
        // alike.
        synchronized (ApmModules.lock) {
            for (ModuleInfo moduleClassName : ApmModules.modules) {
                try {
                    IApmModule apmModule = ApmModules.loadModule(moduleClassName);
                    if (apmModule == null) {
                        continue;
                    }
                    ModuleConfig config = ConfigManager.SingletonHolder.getInstance().getModuleConfig(apmModule.getModuleName());
                    if (config != null) {
                        if (config.isEnable()) {
                            apmModule.init(mApp, config, mIsDebuggable, logger);
                        } else {
                            apmModule.release(mApp);
                        }
                        AntiSerializerRegistry registry = AntiSerializerRegistry.SingletonHolder.getInstance();
                        IAntiSerializer serializer = apmModule.createAntiSerializer();
                        if (serializer != null) {
                            registry.antiSerializers.put(moduleClassName.mName, serializer);
                        }
                    }
                } catch (Exception e) {
                    // A failure in one module is printed, and the loop moves on to the next.
                    e.printStackTrace();
                }
            }
        }
        // Only the process whose name equals the package name sends message 2 with fetchConfig to
        // the writer thread; other processes skip it.
        if (TextUtils.equals(ProcessNameUtils.getProcessName(), mContext.getPackageName())) {
            LocalFileManager localFileManager = LocalFileManager.getInstance();
            if (localFileManager.writerHandler != null) {
                Message message = localFileManager.writerHandler.obtainMessage(2, fetchConfig);
                localFileManager.writerHandler.sendMessage(message);
            }
        }
    }

    /**
     * Releases every registered module that findModule returns, holding the modules lock so this
     * cannot interleave with configSyncSuccess's loop.
     */
    void stopAll() {
        synchronized (ApmModules.lock) {
            for (ModuleInfo moduleName : ApmModules.modules) {
                IApmModule apmModule = ApmModules.findModule(moduleName.mName);
                if (apmModule != null) {
                    apmModule.release(mApp);
                }
            }
        }
    }

    /**
     * Used by the logger when a module's data is not sampled for upload; does nothing for an empty
     * name or before an application is stored.
     */
    @Keep
    public void releaseModuleByName(String moduleName) {
        if (TextUtils.isEmpty(moduleName) || mApp == null) {
            return;
        }

        synchronized (ApmModules.lock) {
            IApmModule module = ApmModules.findModule(moduleName);
            if (module != null) {
                module.release(mApp);
            }
        }
    }

    /**
     * A null callback is ignored, and no module is switched.
     */
    private void connectDebugger(@Nullable ApmMarker callback, String... moduleNames) {
        if (callback == null) {
            return;
        }
        // A null or empty list means every registered module.
        Set<String> moduleNeedSwitch = new HashSet<>();
        if (moduleNames != null) {
            moduleNeedSwitch.addAll(Arrays.asList(moduleNames));
        }
        // Added before modules start, so their first records already take the debugger branch in
        // the logger.
        mDebuggerCallbackList.add(callback);
        synchronized (ApmModules.lock) {
            for (ModuleInfo moduleClassName : ApmModules.modules) {
                if (moduleNeedSwitch.isEmpty() || moduleNeedSwitch.contains(moduleClassName.mName)) {
                    try {
                        IApmModule apmModule = ApmModules.loadModule(moduleClassName);
                        if (apmModule == null) {
                            continue;
                        }
                        apmModule.initForDebugger(mApp, logger);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 断开debug连接。与connectDebugger成对使用
     *
     * @param callback 与{@link #initForDebugger(Application, boolean, ApmMarker, String...)}使用同一个
     */
    @Keep
    public void closeDebugger(ApmMarker callback) {
        // Removal uses equals, so the same callback passed to initForDebugger must be given; once
        // the last one is gone, syncConfig runs again to restore normal config handling.
        if (callback == null) {
            return;
        }
        mDebuggerCallbackList.remove(callback);
        if (mDebuggerCallbackList.isEmpty()) {
            syncConfig();
        }
    }

    /**
     * 清除缓存的模块配置
     */
    @Keep
    public void clearConfigCache(Context context) {
        // Only the persisted copy is removed; configs already in ConfigManager stay in effect, and
        // a null context does nothing.
        ConfigManager configManager = ConfigManager.SingletonHolder.getInstance();
        if (context != null) {
            context.getSharedPreferences("xm_apm", Context.MODE_PRIVATE).edit().remove("module_config_list").apply();
        }
    }

    /**
     * 手动销毁xmapm
     */
    @Keep
    public void release() {
        // Releases modules only; hasInit stays true, so a later init call is ignored.
        stopAll();
    }

    /**
     * Pads a three-part version to four parts.
     */
    private void checkAppVersion(ApmInitConfig apmInitConfig) {
        String version = apmInitConfig.version;
        String[] versionNumbers = version.split("\\.");
        if (versionNumbers.length == 3) {
            version = version + ".0";
            apmInitConfig.version = version;
        }
    }

    /**
     * Accepts only play_error_data and forwards it by reflection to the personal-event monitor's
     * singleton; any reflection failure, such as the class being absent, is printed and ignored.
     */
    @Keep
    public synchronized void postPersonalData(String type, String data) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(data)) {
            return;
        }
        if (!PLAY_ERROR_DATA.equals(type)) {
            return;
        }
        Logger.c("PostPersonalData", "type : " + type + " data : " + data);

        try {
            Class clazz = Class.forName("com.ximalaya.ting.android.personalevent.ApmPersonalEventMonitor");
            Method mInstance = clazz.getDeclaredMethod("getInstance");
            Object obj = mInstance.invoke(null);
            Method postPersonalDataMethod = clazz.getDeclaredMethod("postPersonalData", String.class, String.class);
            postPersonalDataMethod.setAccessible(true);

            postPersonalDataMethod.invoke(obj, type, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The only category postApmData accepts.
     */
    public static final String APP_DATA = "appData";
    //免流量标识
    public static final String APP_DATA_FREE_FLOW = "freeflow";
    /**
     * Stores only the freeflow value of an appData post in apm_data_cache and ignores other keys.
     * Nothing happens before init has set up the prefs holder, or when ContextUtil.isValid rejects
     * its context.
     */
    public void postApmData(String dataCategory, Map<String, Object> data) {
        SharedPrefsManager sharedPrefsManager = SharedPrefsManager.getInstance();
        if (sharedPrefsManager.context == null || !ContextUtil.isValid(sharedPrefsManager.context)) {
            return;
        }

        if (sharedPrefsManager.prefs == null) {
            return;
        }

        if (TextUtils.isEmpty(dataCategory) || !APP_DATA.equals(dataCategory)) {
            return;
        }

        if (data == null || data.size() <= 0) {
            return;
        }

        Object value = data.get(APP_DATA_FREE_FLOW);
        // A freeflow value that is not a String, null included, is skipped.
        if (!(value instanceof String)) {
            return;
        }

        String freeFlowValue = (String)value;

        // Overwrites any earlier value under the same key.
        sharedPrefsManager.prefs.edit().putString(APP_DATA_FREE_FLOW, freeFlowValue).apply();
    }

    @Keep
    public void postNetPerformanceData(int connectType, String apiPath, int dns, int tcp, int ssl,
                                       int firstByteRcv, int lastByteRcv, int totalUpload, int totalDownload, int dataSendMS, int dataReceiveMS) {
    }

    @Keep
    public void postNetRequestResultData(String apiPath, String api, int retCode, String retMsg, int exTime,
                                         String type) {
    }
}
