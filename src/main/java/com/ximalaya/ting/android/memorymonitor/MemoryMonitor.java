/*
 * Builds and starts the memory monitoring parts through Builder.install. install registers an
 * activity lifecycle watcher backed by LeakWatcher and installs the OOM uncaught-exception
 * handler. It enables LeakMonitor when leak checking is on, then starts periodic memory sampling
 * on the idle executor's scheduler. MonitorFlags.debugMode is set last, so init's debug-only
 * exceptions follow the flag's value from before this install.
 */
package com.ximalaya.ting.android.memorymonitor;

import android.app.Application;

import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.mm.idle.IdleExecutor;
import com.ximalaya.ting.android.mm.watcher.LeakWatcher;

import java.util.concurrent.TimeUnit;

public final class MemoryMonitor {

    private ActivityLifecycleWatcher session;
    private AppMemorySampler sampler;

    private MemoryMonitor() { }

    /**
     * Only stops the lifecycle session; sampling is stopped separately through stopSampling.
     */
    public final void stop() {
        if (session == null) return;
        session.stop();
        session = null;
    }

    /**
     * The sampler is created once, and later calls ignore new arguments. Starting while a sample
     * future exists throws, and the task runs first at once, then every sampleInterval
     * milliseconds.
     */
    public final void startSampling(double sampleRate, long dumpThreshold, long interval, IModuleLogger logger) {
        if (sampler == null) {
            sampler = new AppMemorySampler(sampleRate, dumpThreshold, interval);
            sampler.logger = logger;
        }
        if (sampler.sampleFuture != null) {
            throw new IllegalStateException("Don't start sample twice!");
        }
        sampler.startTime = System.currentTimeMillis();
        sampler.sampleFuture = IdleExecutor.SingletonHolder.getInstance().executor.scheduleAtFixedRate(
                sampler.new MemorySampleTask(), 0L, sampler.sampleInterval, TimeUnit.MILLISECONDS);
    }

    public final void stopSampling() {
        if (sampler == null) return;
        sampler.stop();
    }

    public static final class Builder {

        IModuleLogger logger;
        double sampleRate;

        private long dumpThreshold;
        boolean debug;
        boolean leakCheckEnabled;

        private int threshold;
        private int step;

        long timeout;
        private double ratio;

        public Builder() {
            debug = false;
            // The default interval becomes the sampling period passed to startSampling.
            timeout = AppMemorySampler.defaultInterval;
            leakCheckEnabled = false;
        }

        public final Builder setDumpThresholdMb(int value) {
            // Converts megabytes to bytes in int arithmetic, so 100 gives 104857600. Values from
            // 2048 up wrap before being widened to long.
            dumpThreshold = value * 1024 * 1024;
            return this;
        }

        /**
         * threshold and step reach LeakMonitor.setThresholds only when leak checking is enabled,
         * and non-positive values there are ignored.
         */
        public final Builder setThresholds(double ratio, int threshold, int step) {
            this.ratio = ratio;
            this.threshold = threshold;
            this.step = step;
            return this;
        }

        public final MemoryMonitor install(Application app) {
            MemoryMonitor monitor = new MemoryMonitor();
            monitor.init(app, logger);

            OomExceptionHandler.getInstance().install(logger);
            if (leakCheckEnabled) {
                LeakMonitor.getInstance().enabled = true;
                LeakMonitor.getInstance().setThresholds(threshold, step);
                LeakMonitor.getInstance().init(app, logger);
            }
            monitor.startSampling(sampleRate, dumpThreshold, timeout, logger);
            MonitorFlags.debugMode = debug;
            return monitor;
        }

    }

    /**
     * A null application or a second init throws only in debug mode; otherwise it returns without
     * doing anything.
     */
    private void init(Application app, IModuleLogger logger) {
        if (app == null) {
            if (MonitorFlags.debugMode) {
                throw new IllegalArgumentException("The application to init watcher is NULL!");
            }
            return;
        }
        if (session != null) {
            if (MonitorFlags.debugMode) {
                throw new IllegalStateException("Do not init Watcher twice!");
            }
            return;
        }
        LeakWatcher leakWatcher = LeakWatcher.getInstance();
        leakWatcher.logger = logger;
        session = new ActivityLifecycleWatcher(leakWatcher);
        // Lifecycle callbacks are registered only when the watcher produced a refWatcher;
        // otherwise the session exists but never receives events.
        if (session.refWatcher != null) {
            session.application = app;
            app.registerActivityLifecycleCallbacks(session.lifecycleCallbacks);
        }
    }
}
