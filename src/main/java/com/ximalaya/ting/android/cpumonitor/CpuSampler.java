/*
 * Process-wide CPU sampler kept as a lazily created singleton in SamplerHolder. init stores the
 * context, process name and a CpuStatReader, and registers an ActivityTracker that keeps
 * inForeground and startedActivityCount current. start and stop act only after init has set
 * started; start runs a SampleTask, which is handed this sampler, on a Timer.
 */
package com.ximalaya.ting.android.cpumonitor;

import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.ximalaya.ting.android.apmbase.util.CacheSettings;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;
import java.util.Timer;

public final class CpuSampler {
    Context context;
    boolean inForeground;
    StatDataListener listener;
    long lastSampleTime;
    final Object lock;
    String processName;
    boolean started;
    int startedActivityCount;
    CpuStatReader statReader;
    private Timer timer;
    private long samplePeriod;
    boolean scheduled;
    int pid;
    double totalCpuRatio;
    double processCpuRatio;
    double busyRatio;
    Map<String, Object> extraInfo;

    /**
     * The JVM creates the instance once, on first access to SamplerHolder, under
     * class-initialisation locking.
     */
    static final class SamplerHolder {
        static CpuSampler instance;

        static {
            AppMethodBeat.i(9468);
            instance = new CpuSampler();
            AppMethodBeat.o(9468);
        }
    }

    private CpuSampler() {
        AppMethodBeat.i(9501);
        // Default period of 30 minutes, kept when setSamplePeriod is never called or only receives
        // values below 5000 ms.
        this.samplePeriod = 1800000L;
        this.inForeground = false;
        this.lock = new Object();
        this.startedActivityCount = 0;
        this.pid = Process.myPid();
        AppMethodBeat.o(9501);
    }

    /**
     * Each call registers another ActivityTracker when given an Application; any other Context
     * gets no foreground tracking.
     */
    final synchronized void init(Context context) {
        AppMethodBeat.i(9502);
        this.context = context;
        this.processName = CacheSettings.getProcessName(context);
        this.statReader = new CpuStatReader();
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new ActivityTracker(this));
        }
        this.started = true;
        AppMethodBeat.o(9502);
    }

    // Periods below five seconds are ignored
    final CpuSampler setSamplePeriod(long j) {
        // A changed period only takes effect at the next start, because the running timer keeps
        // its schedule.
        if (j >= 5000) {
            this.samplePeriod = j;
        }
        return this;
    }

    /**
     * Cancels any running timer first, so only one SampleTask schedule exists at a time; the first
     * run waits 5000 ms and later runs follow every samplePeriod ms. Calls before init do nothing.
     */
    final synchronized void start() {
        AppMethodBeat.i(9503);
        if (!this.started) {
            AppMethodBeat.o(9503);
            return;
        }
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        this.scheduled = true;
        this.timer = new Timer();
        this.timer.schedule(new SampleTask(this), 5000, this.samplePeriod);
        AppMethodBeat.o(9503);
    }

    /**
     * Cancels the timer but leaves started set, so start can be called again without another init.
     */
    final synchronized void stop() {
        AppMethodBeat.i(9504);
        if (!this.started) {
            AppMethodBeat.o(9504);
            return;
        }
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        AppMethodBeat.o(9504);
    }
}
