/*
 * APM module that, in the main process only, manages one InflaterMonitor according to a
 * ModuleConfig. init and release can be called from any thread; each runs its work directly when
 * already on the main looper and otherwise posts a Runnable to it, so every monitor change happens
 * on the main thread. runInitInUIThread rebuilds only when no config is stored yet or the new one
 * differs in enable flag or sample interval. Disabling releases the current monitor, and enabling
 * releases it and starts a fresh one from the sample interval and logger. initForDebugger drives
 * init with a built-in enabled config.
 */
package com.ximalaya.ting.android.apm.inflate;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.apmbase.IApmModule;
import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.debugger.IDebugSession;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;
import com.ximalaya.ting.android.apmbase.util.ProcessUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;
import java.util.Map;

public class ApmLayoutInflaterModule implements IApmModule {
    public static final String INFLATER_MODULE_NAME = "inflate";
    public static final String APM_MODULE_NAME = "apm";

    private Context mAppContext;
    private ModuleConfig mModuleConfig;
    private InflaterMonitor mApmInflaterMonitor;
    /**
     * Static, and overwritten on every runInitInUIThread with the debug flag given to init, even
     * when the config is null.
     */
    public static boolean DEBUG = false;

    /**
     * Holder idiom: the instance is created when SingletonHolder is first initialised, on the
     * first getInstance call, and JVM class initialisation makes that creation happen once.
     */
    static final class SingletonHolder {
        private static ApmLayoutInflaterModule instance = new ApmLayoutInflaterModule();
    }

    public static ApmLayoutInflaterModule getInstance() {
        AppMethodBeat.i(15385);
        ApmLayoutInflaterModule apmLayoutInflaterModule = SingletonHolder.instance;
        AppMethodBeat.o(15385);
        return apmLayoutInflaterModule;
    }

    @Override
    public void init(final Application app, final ModuleConfig config, final boolean debug, final IModuleLogger logger) {
        AppMethodBeat.i(15386);
        // Non-main processes return here, so mAppContext, DEBUG and the monitor are never set up
        // there.
        if (!ProcessUtil.isMainProcess(app)) {
            AppMethodBeat.o(15386);
            return;
        }

        // On the main thread init finishes synchronously; from any other thread the work is posted
        // and runs after init has already returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runInitInUIThread(app, config, debug, logger);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AppMethodBeat.i(15374);
                    runInitInUIThread(app, config, debug, logger);
                    AppMethodBeat.o(15374);
                }
            });
        }
        AppMethodBeat.o(15386);
    }

    @Override
    public IAntiSerializer createAntiSerializer() {
        AppMethodBeat.i(15387);
        IAntiSerializer antiSerializer = new InflateAntiSerializer();
        AppMethodBeat.o(15387);
        return antiSerializer;
    }

    private void runInitInUIThread(Application app, ModuleConfig config, boolean debug, IModuleLogger logger) {
        AppMethodBeat.i(15388);
        mAppContext = app;
        DEBUG = debug;
        // A null config keeps the stored config and current monitor as they were.
        if (config == null) {
            AppMethodBeat.o(15388);
            return;
        }
        // Example: a stored config that is enabled with interval 20000, followed by an identical
        // new one, skips the rebuild; changing either the flag or the interval (say to 10000)
        // rebuilds.
        if (mModuleConfig == null || isNewModuleConfig(config)) {
            mModuleConfig = config;
            if (!mModuleConfig.isEnable()) {
                // Disabling releases any running monitor, but the field keeps its reference.
                if(mApmInflaterMonitor != null){
                    mApmInflaterMonitor.release();
                }
            } else {
                // The old monitor is released before the replacement is created and initialised,
                // so the two do not overlap.
                if (mApmInflaterMonitor != null) {
                    mApmInflaterMonitor.release();
                }
                mApmInflaterMonitor = new InflaterMonitor(mModuleConfig.getSampleInterval(), logger);
                mApmInflaterMonitor.init();
            }
        }
        AppMethodBeat.o(15388);
    }

    @Override
    public void release(Application app) {
        AppMethodBeat.i(15390);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runReleaseInUI();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    AppMethodBeat.i(15382);
                    runReleaseInUI();
                    AppMethodBeat.o(15382);
                }
            });
        }
        AppMethodBeat.o(15390);
    }

    /**
     * Releases the monitor but leaves mModuleConfig stored, so a later init with an unchanged
     * config does not create a new monitor.
     */
    private void runReleaseInUI() {
        AppMethodBeat.i(15391);
        if (mApmInflaterMonitor != null) {
            mApmInflaterMonitor.release();
        }
        AppMethodBeat.o(15391);
    }

    @Override
    public String getModuleName() {
        return INFLATER_MODULE_NAME;
    }

    /**
     * Only the enable flag and sample interval are compared; other config contents, such as the
     * exception map, do not count as a change.
     */
    private boolean isNewModuleConfig(ModuleConfig newConfig) {
        AppMethodBeat.i(15392);
        boolean changed = newConfig.isEnable() != mModuleConfig.isEnable();
        if (changed) {
            AppMethodBeat.o(15392);
            return true;
        }

        changed = newConfig.getSampleInterval() != mModuleConfig.getSampleInterval();

        if (changed) {
            AppMethodBeat.o(15392);
            return true;
        }
        AppMethodBeat.o(15392);
        return false;
    }

    @Override
    public IDebugSession connectDebugger(IDebugSession outSession) {
        return null;
    }

    @Override
    public void saveData(Map<String, Object> extras){

    }

    @Override
    public void initForDebugger(final Application app, final IModuleLogger moduleLogger) {
        AppMethodBeat.i(15389);
        // Debug default: enabled, interval 20000 and an exception map with skippedCount 30, passed
        // to init with debug set to true.
        ModuleConfig defaultConfig = new ModuleConfig();
        defaultConfig.setEnable(true);
        defaultConfig.setSampleInterval(20000L);

        Map<String, Object> exParam = new HashMap<>();
        exParam.put("skippedCount", 30);
        defaultConfig.setException(exParam);
        init(app, defaultConfig, true, moduleLogger);
        AppMethodBeat.o(15389);
    }
}
