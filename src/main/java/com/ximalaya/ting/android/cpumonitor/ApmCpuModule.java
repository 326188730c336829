/*
 * Connects CPU monitoring to the monitoring module framework by driving the shared CpuSampler
 * singleton and an XmBusyThreadTracer, and passes each sampler result to the module logger. init,
 * initForDebugger and release each stop the running sampler and tracer first, so calling init
 * again or switching to debugger mode replaces the running monitors instead of adding timers.
 * Results are logged with type "apm" and subtype "cpu", the pair that CpuAntiSerializer reads
 * back.
 */
package com.ximalaya.ting.android.cpumonitor;

import android.app.Application;

import com.ximalaya.ting.android.apmbase.IApmModule;
import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.debugger.IDebugSession;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

public class ApmCpuModule implements IApmModule {
    /**
     * Tracer created by the latest init or initForDebugger; null before the first of these and
     * after release.
     */
    private XmBusyThreadTracer mXmBusyThreadTracer;

    /**
     * Stops both monitors before looking at the config, so a null or disabled config switches
     * monitoring off. Otherwise the sampler is initialised, given the configured interval (kept
     * only if at least 5000 ms), a listener, and a start, and a new tracer replaces the old one.
     */
    @Override
    public void init(Application application, ModuleConfig moduleConfig, boolean z, IModuleLogger iModuleLogger) {
        AppMethodBeat.i(9469);
        CpuSampler.SamplerHolder.instance.stop();
        if (this.mXmBusyThreadTracer != null) {
            this.mXmBusyThreadTracer.stop();
        }
        if (moduleConfig == null || !moduleConfig.isEnable()) {
            AppMethodBeat.o(9469);
            return;
        }
        CpuSampler.SamplerHolder.instance.init(application);
        CpuSampler sampler = CpuSampler.SamplerHolder.instance.setSamplePeriod(moduleConfig.getSampleInterval());
        // Forwards each sample to the logger; with a null logger the sample is dropped.
        sampler.listener = new StatDataListener() {
            @Override
            public final void onStatData(AbsStatData absStatData) {
                AppMethodBeat.i(9481);
                if (iModuleLogger != null) {
                    iModuleLogger.log("cpu", "apm", "cpu", absStatData);
                }
                AppMethodBeat.o(9481);
            }
        };
        sampler.start();
        this.mXmBusyThreadTracer = new XmBusyThreadTracer(moduleConfig, iModuleLogger, application);
        this.mXmBusyThreadTracer.start();
        AppMethodBeat.o(9469);
    }

    @Override
    public String getModuleName() {
        return "cpu";
    }

    @Override
    public IAntiSerializer createAntiSerializer() {
        AppMethodBeat.i(9470);
        CpuAntiSerializer cpuAntiSerializer = new CpuAntiSerializer();
        AppMethodBeat.o(9470);
        return cpuAntiSerializer;
    }

    /**
     * Same sequence as init without any config check, using a fixed 20000 ms period and a tracer
     * built with a null config.
     */
    @Override
    public void initForDebugger(Application application, IModuleLogger iModuleLogger) {
        AppMethodBeat.i(9471);
        CpuSampler.SamplerHolder.instance.stop();
        if (this.mXmBusyThreadTracer != null) {
            this.mXmBusyThreadTracer.stop();
        }
        CpuSampler.SamplerHolder.instance.init(application);
        CpuSampler sampler = CpuSampler.SamplerHolder.instance.setSamplePeriod(20000L);
        sampler.listener = new StatDataListener() {
            @Override
            public final void onStatData(AbsStatData absStatData) {
                AppMethodBeat.i(9473);
                if (iModuleLogger != null) {
                    iModuleLogger.log("cpu", "apm", "cpu", absStatData);
                }
                AppMethodBeat.o(9473);
            }
        };
        sampler.start();
        this.mXmBusyThreadTracer = new XmBusyThreadTracer(null, iModuleLogger, application);
        this.mXmBusyThreadTracer.start();
        AppMethodBeat.o(9471);
    }

    @Override
    public void saveData(Map<String, Object> map) {
    }

    /**
     * Stops both monitors and drops the tracer, so a later init builds a new one; the sampler
     * singleton stays and can be started again.
     */
    @Override
    public void release(Application application) {
        AppMethodBeat.i(9472);
        CpuSampler.SamplerHolder.instance.stop();
        if (this.mXmBusyThreadTracer != null) {
            this.mXmBusyThreadTracer.stop();
            this.mXmBusyThreadTracer = null;
        }
        AppMethodBeat.o(9472);
    }

    @Override
    public IDebugSession connectDebugger(IDebugSession iDebugSession) {
        return null;
    }
}
