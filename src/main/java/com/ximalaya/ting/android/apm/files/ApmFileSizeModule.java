/*
 * Starts a scan of the app's file sizes when the app goes to the background, at most once per
 * module instance and only after a random wait of 72 to 143 hours since the last recorded scan.
 * init moves setup to the main thread, and setup registers a ForegroundWatcher when the config is
 * enabled. The watcher calls startCheckFileSize when its started count falls to zero; that method
 * queues a FileSizeScanTask and stores the time in SharedPreferences.
 */
package com.ximalaya.ting.android.apm.files;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.apmbase.IApmModule;
import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.debugger.IDebugSession;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;
import com.ximalaya.ting.android.apmbase.util.CacheSettings;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class ApmFileSizeModule implements IApmModule {
    static final String APM_MODULE_NAME = "apm";
    static final String FILES_MODULE_NAME = "filesize";
    /**
     * Shared by all instances and overwritten by each init; FileSizeMonitor.logDebug reads it.
     */
    static boolean DEBUG = false;

    private static final String APM_SAVE_SP_FILE = "apm_file_size_module";
    private static final String APM_SAVE_SP_FILE_SAVE_KEY = "apm_file_size_module_save_key";
    private static final long CHECK_BETWEEN_DAY = TimeUnit.DAYS.toMillis(3);
    private static final long ONE_HOUR = TimeUnit.HOURS.toMillis(1);
    private Context mAppContext;
    private ModuleConfig mModuleConfig;
    private IModuleLogger mIModuleLogger;
    /**
     * Never cleared, so the module makes at most one scan attempt per instance.
     */
    private boolean mHasCheckFileSize = false;

    @Override
    public void init(final Application app, final ModuleConfig config, final boolean debug, final IModuleLogger logger) {
        // Returning here sets no field and registers no watcher, so no scan can start.
        if (!CacheSettings.shouldInit(app)) {
            return;
        }
        // Setup always runs on the main thread, where lifecycle callbacks also arrive, so these
        // fields are touched by one thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runInitInUIThread(app, config, debug, logger);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    runInitInUIThread(app, config, debug, logger);
                }
            });
        }
    }

    private void runInitInUIThread(Application app, ModuleConfig config, boolean debug, IModuleLogger logger) {
        mAppContext = app;
        DEBUG = debug;
        if (config == null) {
            return;
        }
        // The first config is always taken; a later one is taken only when its enable flag
        // differs.
        boolean updateModuleConfig = (mModuleConfig == null || isNewModuleConfig(config));
        if (!updateModuleConfig) {
            return;
        }
        mModuleConfig = config;
        if (mModuleConfig.isEnable()) {
            mIModuleLogger = logger;
            app.registerActivityLifecycleCallbacks(new ForegroundWatcher());
        }
    }

    private void startCheckFileSize() {
        if (mHasCheckFileSize) {
            return;
        }
        // Set before the checks below, so an early return for a missing config or a recent scan
        // still uses up the attempt.
        mHasCheckFileSize = true;
        if (mAppContext == null || mModuleConfig == null || !mModuleConfig.isEnable()) {
            return;
        }
        SharedPreferences sp = mAppContext.getSharedPreferences(APM_SAVE_SP_FILE, Context.MODE_PRIVATE);
        long lastSaveTime = sp.getLong(APM_SAVE_SP_FILE_SAVE_KEY, 0);
        long delta = System.currentTimeMillis() - lastSaveTime;
        // A draw of 10 makes the wait 72 + 10 = 82 hours: a scan stored 80 hours ago is skipped,
        // and one stored 90 hours ago runs.
        long needSaveTime = CHECK_BETWEEN_DAY + (long) getRandomHour() * ONE_HOUR;
        // A stored 0 means no scan was ever recorded, so the scan goes ahead.
        if (lastSaveTime != 0 && delta <= needSaveTime) {
            return;
        }
        FileSizeMonitor monitor = new FileSizeMonitor(mAppContext, mIModuleLogger);
        AsyncTask.execute(new FileSizeScanTask(monitor));
        // Stored when the task is queued, not when it finishes, so the next wait counts from
        // queueing.
        sp.edit().putLong(APM_SAVE_SP_FILE_SAVE_KEY, System.currentTimeMillis()).apply();
    }

    private int getRandomHour() {
        //检测间隔为三天再加上随机的 0 到 71 小时
        return new Random().nextInt(72);
    }

    @Override
    public void initForDebugger(Application app, IModuleLogger logger) {
        ModuleConfig config = new ModuleConfig();
        config.setEnable(true);
        ApmFileSizeModule.this.init(app, config, true, logger);
    }

    @Override
    public void release(Application app) {
    }

    private boolean isNewModuleConfig(ModuleConfig config) {
        // Only the enable flag is compared, so changes to anything else in a later config are
        // ignored.
        return config.isEnable() != mModuleConfig.isEnable();
    }

    @Override
    public String getModuleName() {
        return FILES_MODULE_NAME;
    }

    @Override
    public void saveData(Map<String, Object> debugInfo) {

    }

    @Override
    public IDebugSession connectDebugger(IDebugSession session) {
        return null;
    }

    @Override
    public IAntiSerializer createAntiSerializer() {
        return null;
    }

    final class ForegroundWatcher implements Application.ActivityLifecycleCallbacks {
        private int startedCount = 0;

        @Override
        public final void onActivityStarted(Activity activity) {
            startedCount++;
        }

        @Override
        public final void onActivityStopped(Activity activity) {
            startedCount--;
            // Zero means the last visible activity stopped: A starts (1), B starts (2), A stops
            // (1), B stops (0), and only that last stop triggers the check.
            if (startedCount == 0) {
                startCheckFileSize();
            }
        }

        @Override
        public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public final void onActivityResumed(Activity activity) {
        }

        @Override
        public final void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
