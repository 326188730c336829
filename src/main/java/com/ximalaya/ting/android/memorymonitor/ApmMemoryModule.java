/*
 * Plugs memory monitoring into the APM module framework under the name memory. init and
 * initForDebugger both tear down any earlier monitor, its sampling and the LeakMonitor singleton,
 * then build a new MemoryMonitor through MemoryMonitor.Builder and install it on the application;
 * release does only the teardown. init takes the interval, the heap usage rate, the size threshold
 * and a JSON dump setting from the module config and turns auto dump off. initForDebugger uses
 * fixed constants and turns auto dump and leak checks on. MonitorFlags.autoDumpEnabled is
 * process-wide and is read by AppMemorySampler when it is built and on every sample.
 */
package com.ximalaya.ting.android.memorymonitor;

import android.app.Application;
import android.text.TextUtils;

import com.ximalaya.ting.android.apmbase.IApmModule;
import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.debugger.IDebugSession;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ApmMemoryModule implements IApmModule {
    /**
     * Fixed settings used only by initForDebugger: dump rate 0.5, a leak threshold of 1 growing by
     * 3, a 10-second interval, trim rate 0.5 and a 200 MB dump threshold.
     */
    private static final float DEBUGGER_PARAM_DUMP_RATE = 0.5f ;
    private static final int DEBUGGER_PARAM_DUMP_LEAK_THRESHOLD = 1;
    private static final int DEBUGGER_PARAM_DUMP_LEAK_THRESHOLD_INCREMENT = 3;
    /**
     * 10 seconds is 10000 ms, below the sampler's two-minute floor, which is only enforced when
     * auto dump is off.
     */
    private static final long DEBUGGER_PARAM_INTERVAL = TimeUnit.SECONDS.toMillis(10);
    private static final float DEBUGGER_PARAM_TRIM_RATE = 0.5f;
    private static final int DEBUGGER_PARAM_TRIM_SIZE = 200;

    /**
     * Null until the first successful install; release stops it but leaves the reference set, so a
     * later init stops it again.
     */
    private MemoryMonitor mMemoryMonitor = null;

    @Override
    public String getModuleName() {
        return "memory";
    }

    @Override
    public void saveData(Map<String, Object> map) {
    }

    @Override
    public void init(Application application, ModuleConfig moduleConfig, boolean debug, IModuleLogger moduleLogger) {
        // Teardown runs before the enable check, so a config that disables the module still stops
        // an earlier monitor.
        if (mMemoryMonitor != null) {
            mMemoryMonitor.stop();
            mMemoryMonitor.stopSampling();
            LeakMonitor.getInstance().release(application);
        }
        if (!moduleConfig.isEnable()) {
            return;
        }
        // Set before building so the sampler sees auto dump off and applies its minimum interval.
        MonitorFlags.autoDumpEnabled = false;
        MemoryMonitor.Builder builder = new MemoryMonitor.Builder();
        builder.debug = debug;
        builder.timeout = moduleConfig.getSampleInterval();
        builder.logger = moduleLogger;
        Map<String, Object> exception = moduleConfig.getException();
        if (exception != null) {
            Object rate = exception.get("usageRate");
            // Only a Double is accepted; any other type, such as Integer, is ignored and the
            // builder keeps its default rate.
            if (rate instanceof Double) {
                builder.sampleRate = ((Double) rate);
            }
            Object size = exception.get("size");
            if (size instanceof String) {
                // An unparsable string yields 0 through getIntParams; for example "abc" gives a 0
                // MB threshold.
                builder.setDumpThresholdMb(getIntParams((String) size));
            }
            Object dump = exception.get("dump");
            if (dump instanceof String) {
                // The dump setting arrives as a nested JSON string that initDump parses.
                initDump((String) dump, builder);
            }
        }
        mMemoryMonitor = builder.install(application);
    }

    @Override
    public IAntiSerializer createAntiSerializer() {
        return new MemoryStatSerializer();
    }

    /**
     * Returns the parsed int, or 0 when parsing fails; the exception is printed, not rethrown.
     */
    private int getIntParams(String str) {
        int value = 0;
        try {
            value = Integer.parseInt(str);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return value;
    }


    @Override
    public void initForDebugger(Application application, IModuleLogger logger) {
        if (mMemoryMonitor != null) {
            mMemoryMonitor.stop();
            mMemoryMonitor.stopSampling();
            LeakMonitor.getInstance().release(application);
        }
        // Turning auto dump on makes the sampler dump and analyse the heap itself instead of only
        // setting LeakMonitor.pending.
        MonitorFlags.autoDumpEnabled = true;

        MemoryMonitor.Builder builder = new MemoryMonitor.Builder();
        long interval = DEBUGGER_PARAM_INTERVAL;
        builder.timeout = interval;
        int dumpSize = DEBUGGER_PARAM_TRIM_SIZE;
        builder.setDumpThresholdMb(dumpSize);
        float dumpRate = DEBUGGER_PARAM_TRIM_RATE;
        builder.sampleRate = (dumpRate);
        builder.leakCheckEnabled = true;
        float rate = DEBUGGER_PARAM_DUMP_RATE;
        int threshold = DEBUGGER_PARAM_DUMP_LEAK_THRESHOLD;
        int increment = DEBUGGER_PARAM_DUMP_LEAK_THRESHOLD_INCREMENT;
        builder.setThresholds(rate, threshold, increment);
        builder.logger = logger;
        mMemoryMonitor = builder.install(application);
    }

    @Override
    public void release(Application application) {
        if (mMemoryMonitor != null) {
            mMemoryMonitor.stop();
            mMemoryMonitor.stopSampling();
            LeakMonitor.getInstance().release(application);
        }
    }

    @Override
    public IDebugSession connectDebugger(IDebugSession session) {
        // Outside debug mode no proxy is created and null is returned.
        if (!MonitorFlags.debugMode) {
            return null;
        }
        return new DebugSessionProxy(session);
    }

    /**
     * Leaves the builder untouched when the string is empty, the JSON is malformed, a key is
     * missing or isEnable is false. leakCheckEnabled is set only after all three values parse, so
     * a partial config never enables leak checks.
     */
    private void initDump(String dumpJson, MemoryMonitor.Builder builder) {
        if (TextUtils.isEmpty(dumpJson)) {
            return;
        }
        try {
            JSONObject dumpObject = new JSONObject(dumpJson);
            if (!dumpObject.getBoolean("isEnable")) {
                return;
            }
            double rate = dumpObject.getDouble("rate");
            int threshold = dumpObject.getInt("leakCountThreshold");
            int step = dumpObject.getInt("thresholdIncrement");
            builder.leakCheckEnabled = true;
            builder.setThresholds(rate, threshold, step);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
