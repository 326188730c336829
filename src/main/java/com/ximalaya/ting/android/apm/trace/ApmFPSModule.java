/*
 * Runs a frame-rate trace in the main process, driven by a ModuleConfig. init and release always
 * do their work on the main thread, posting to the main looper when called from another thread, so
 * that work may finish after the call returns. runInitInUIThread subscribes to TraceModuleManager
 * lifecycle callbacks, then builds a new FpsTrace only for the first config or a changed one.
 * onFront and onBackground start and stop that trace while the config is enabled. mModuleConfig
 * and mFPSTrace are shared across init, release and these callbacks, and one instance comes from
 * InstanceHolder.
 */
package com.ximalaya.ting.android.apm.trace;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.apmbase.IApmModule;
import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.debugger.IDebugSession;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;
import com.ximalaya.ting.android.apmbase.util.ProcessUtil;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.util.HashMap;
import java.util.Map;

/**
 * 帧率警告模块
 */
public class ApmFPSModule implements TraceModuleManager.TraceModuleListener, IApmModule {
    public static final String APM_MODULE_NAME = "apm";
    public static final String FPS_MODULE_NAME = "fps";
    public static boolean DEBUG;
    private ModuleConfig mModuleConfig;
    private FpsTrace mFPSTrace;
    private Context mAppContext;


    /**
     * InstanceHolder's static block creates the instance the first time this is called, and class
     * initialization makes that happen once.
     */
    public static ApmFPSModule getInstance() {
        AppMethodBeat.i(1892);
        ApmFPSModule module = InstanceHolder.instance;
        AppMethodBeat.o(1892);
        return module;
    }

    @Override
    public void init(final Application application, final ModuleConfig moduleConfig, final boolean debug, final IModuleLogger logger) {
        AppMethodBeat.i(1893);
        // In any process other than the main one the module does nothing.
        if (!ProcessUtil.isMainProcess(application)) {
            AppMethodBeat.o(1893);
            return;
        }
        // On the main thread init runs now; otherwise it is posted, so callers off the main thread
        // return before init has run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runInitInUIThread(application, moduleConfig, debug, logger);
            AppMethodBeat.o(1893);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                // The runnable builds a descriptor of its own run method, then hands it to
                // CallLocationRecorder before running init.
                private final JoinPoint.StaticPart runJoinPoint;

                {
                    AppMethodBeat.i(1928);
                    Factory factory = new Factory("ApmFPSModule.java", getClass());
                    runJoinPoint = factory.makeSJP("method-execution",
                            factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.apm.trace.ApmFPSModule$1", "", "", "", "void"), 62);
                    AppMethodBeat.o(1928);
                }

                @Override
                public void run() {
                    AppMethodBeat.i(1927);
                    JoinPoint joinPoint = Factory.makeJP(runJoinPoint, this, this);
                    try {
                        CallLocationRecorder.getInstance();
                        CallLocationRecorder.recordCallSite(joinPoint);
                        runInitInUIThread(application, moduleConfig, debug, logger);
                    } finally {
                        CallLocationRecorder.getInstance();
                        AppMethodBeat.o(1927);
                    }
                }

            });
            AppMethodBeat.o(1893);
        }
    }

    @Override
    public IAntiSerializer createAntiSerializer() {
        AppMethodBeat.i(1894);
        FpsAntiSerializer fpsAntiSerializer = new FpsAntiSerializer();
        AppMethodBeat.o(1894);
        return fpsAntiSerializer;
    }

    private void runInitInUIThread(Application application, ModuleConfig moduleConfig, boolean debug, IModuleLogger logger) {
        AppMethodBeat.i(1895);
        this.mAppContext = application;
        DEBUG = debug;

        // The listener is added before the null-config check, so lifecycle callbacks arrive even
        // without a config.
        TraceModuleManager.init(application);
        TraceModuleManager traceModuleManager = TraceModuleManager.getInstance();
        if (traceModuleManager.listeners != null) {
            traceModuleManager.listeners.add(this);
        }
        if (moduleConfig == null) {
            AppMethodBeat.o(1895);
            return;
        }

        // A first config is always applied; a later one only when isNewModuleConfig reports a
        // change.
        boolean initFPS = mModuleConfig == null;
        if (!initFPS && !isNewModuleConfig(moduleConfig)) {
            AppMethodBeat.o(1895);
            return;
        }


        mModuleConfig = moduleConfig;
        FpsDebugSwitch.setDebug(debug);
        if (moduleConfig.isEnable()) {
            // The old trace is stopped and released before it is replaced, so only one trace
            // samples at a time.
            if (mFPSTrace != null) {
                mFPSTrace.stop();
                mFPSTrace.release();
            }
            // The trace is built from the config's sample interval and reports through the given
            // logger.
            mFPSTrace = new FpsTrace(moduleConfig.getSampleInterval(), logger);
            mFPSTrace.start();
        } else if (mFPSTrace != null) {
            mFPSTrace.stop();
        }
        AppMethodBeat.o(1895);
    }

    @Override
    public void initForDebugger(final Application application, final IModuleLogger logger) {
        AppMethodBeat.i(1896);
        // Debugger mode uses a fixed enabled config with a 20000 interval, a skippedCount of 30 in
        // the exception map, and debug turned on.
        ModuleConfig moduleConfig = new ModuleConfig();
        moduleConfig.setEnable(true);
        moduleConfig.setSampleInterval(20000);
        Map<String, Object> exp = new HashMap<>();
        exp.put("skippedCount", 30);
        moduleConfig.setException(exp);
        init(application, moduleConfig, true, logger);
        AppMethodBeat.o(1896);
    }

    @Override
    public IDebugSession connectDebugger(IDebugSession session) {
        return null;
    }

    @Override
    public String getModuleName() {
        return FPS_MODULE_NAME;
    }

    @Override
    public void release(final Application application) {
        AppMethodBeat.i(1897);
        // Same thread handling as init: the trace is stopped on the main thread, either directly
        // or through a posted runnable.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runReleaseInUI();
            AppMethodBeat.o(1897);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                private final JoinPoint.StaticPart runJoinPoint;

                {
                    AppMethodBeat.i(1906);
                    Factory factory = new Factory("ApmFPSModule.java", getClass());
                    runJoinPoint = factory.makeSJP("method-execution",
                            factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.apm.trace.ApmFPSModule$2", "", "", "", "void"), 120);
                    AppMethodBeat.o(1906);
                }

                @Override
                public void run() {
                    AppMethodBeat.i(1905);
                    JoinPoint joinPoint = Factory.makeJP(runJoinPoint, this, this);
                    try {
                        CallLocationRecorder.getInstance();
                        CallLocationRecorder.recordCallSite(joinPoint);
                        runReleaseInUI();
                    } finally {
                        CallLocationRecorder.getInstance();
                        AppMethodBeat.o(1905);
                    }
                }
            });
            AppMethodBeat.o(1897);
        }
    }


    private void runReleaseInUI() {
        AppMethodBeat.i(1898);
        if (mFPSTrace != null) {
            mFPSTrace.stop();
            mFPSTrace.release();
        }
        AppMethodBeat.o(1898);
    }

    @Override
    public void onActivityCreated(Activity activity) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResume(Activity activity) {

    }

    @Override
    public void onActivityPause(Activity activity) {

    }

    @Override
    public void onFront(Activity activity) {
        AppMethodBeat.i(1899);
        // The trace resumes in the foreground only when a trace exists and the current config is
        // enabled.
        if (mFPSTrace != null && mModuleConfig != null && mModuleConfig.isEnable()) {
            mFPSTrace.start();
        }
        AppMethodBeat.o(1899);
    }

    @Override
    public void onBackground(Activity activity) {
        AppMethodBeat.i(1900);
        // The same conditions as onFront apply, so a disabled config never toggles the trace.
        if (mFPSTrace != null && mModuleConfig != null && mModuleConfig.isEnable()) {
            mFPSTrace.stop();
        }
        AppMethodBeat.o(1900);
    }

    @Override
    public void onChange(Activity activity, Fragment fragment) {

    }

    /**
     * Only the enable flag and sample interval are compared. A new config that changes only the
     * exception map is ignored, for example skippedCount 30 becoming 40.
     */
    private boolean isNewModuleConfig(ModuleConfig moduleConfig) {
        AppMethodBeat.i(1901);
        if (moduleConfig.isEnable() != mModuleConfig.isEnable()) {
            AppMethodBeat.o(1901);
            return true;
        }

        if (moduleConfig.getSampleInterval() != mModuleConfig.getSampleInterval()) {
            AppMethodBeat.o(1901);
            return true;
        }

        AppMethodBeat.o(1901);
        return false;
    }


    @Override
    public void saveData(final Map<String, Object> data) {
    }

    /**
     * Holder class whose static initializer creates the single instance that getInstance returns.
     */
    static final class InstanceHolder {
        private static ApmFPSModule instance;

        static {
            AppMethodBeat.i(1911);
            instance = new ApmFPSModule();
            AppMethodBeat.o(1911);
        }
    }
}
