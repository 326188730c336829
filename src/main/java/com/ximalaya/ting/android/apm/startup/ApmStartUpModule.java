/*
 * Reports startup data once per process through the APM logger. init() ignores calls that have no
 * config or that come from outside the main process, and moves the rest onto the main thread.
 * There, runInitInUi stores the config and logger in static fields, but only on the first call. It
 * logs the stored StartUpUploadItem when the module is enabled, StartUpMonitor.isWarmStart() is
 * true and StartUpMonitor.uploaded is still false. release() resets StartUpMonitor, also on the
 * main thread.
 */
package com.ximalaya.ting.android.apm.startup;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.apmbase.IApmModule;
import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.debugger.IDebugSession;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;
import com.ximalaya.ting.android.apmbase.util.ProcessUtil;

import java.util.Map;

public class ApmStartUpModule implements IApmModule {
    public static final String APM_MODULE_NAME = "apm";
    public static final String START_UP_MODULE_NAME = "startup";

    /**
     * The holder class is initialized on the first getInstance() call, so the single instance is
     * created lazily under the JVM's class-initialization locking.
     */
    static final class InstanceHolder {
        private static ApmStartUpModule instance = new ApmStartUpModule();
    }

    public static ApmStartUpModule getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * These are static, so every instance shares them; runInitInUi assigns them only while
     * sModuleConfig is null.
     */
    static IModuleLogger mIModuleLogger;
    static ModuleConfig sModuleConfig;

    @Override
    public String getModuleName() {
        return START_UP_MODULE_NAME;
    }

    @Override
    public void init(final Application app, final ModuleConfig config, final boolean debug, final IModuleLogger internalLogger) {
        if (config == null) {
            return;
        }

        if (!ProcessUtil.isMainProcess(app)) {
            return;
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            runInitInUi(config, debug, internalLogger);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    runInitInUi(config, debug, internalLogger);
                }
            });
        }
    }

    @Override
    public void initForDebugger(Application app, IModuleLogger logger) {
        // A fresh config with only enable set, plus debug true, sends the debugger through the
        // full init path.
        ModuleConfig config = new ModuleConfig();
        config.setEnable(true);
        init(app, config, true, logger);
    }


    @Override
    public void saveData(Map<String, Object> data) {
    }

    @Override
    public IAntiSerializer createAntiSerializer() {
        return new StartUpAntiSerializer();
    }

    private void runInitInUi(ModuleConfig config, boolean debug, IModuleLogger internalLogger) {
        // The null check lets this body run once per process. A later init with another config or
        // logger changes nothing, and release() does not clear sModuleConfig.
        if (sModuleConfig == null) {
            sModuleConfig = config;
            mIModuleLogger = internalLogger;
            DebugLog.setDebuggable(debug);

            if (sModuleConfig.isEnable() && StartUpMonitor.isWarmStart() && StartUpMonitor.getStartUpUploadItem() != null
                    && !StartUpMonitor.uploaded) {
                // The flag is set before logging, so the item is reported at most once even when
                // the logger is null.
                StartUpMonitor.uploaded = true;
                if (DebugLog.isDebuggable()) {
                    DebugLog.log(START_UP_MODULE_NAME, "startUpUploadItem:" + StartUpMonitor.getStartUpUploadItem().serialize());
                }
                if (mIModuleLogger != null) {
                    mIModuleLogger.log(START_UP_MODULE_NAME, APM_MODULE_NAME, START_UP_MODULE_NAME, StartUpMonitor.getStartUpUploadItem());
                }
            }
        }
    }

    @Override
    public IDebugSession connectDebugger(IDebugSession session) {

        return null;
    }

    @Override
	public void release(Application app) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			StartUpMonitor.reset();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					StartUpMonitor.reset();
				}
			});
		}
	}

}
