/*
 * Holds process-wide switches that ApmNetworkPerformanceModule writes and that every
 * NetworkPerformanceListener reads when it is built.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkperformance;

import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class PerformanceConfig {
    private static volatile PerformanceConfig instance;
    boolean enabled = false;
    boolean debugMode = false;
    public IModuleLogger logger;

    private PerformanceConfig() {
    }

    public static PerformanceConfig getInstance() {
        AppMethodBeat.i(5011);
        // Double-checked locking: the volatile field lets the unsynchronized first check see a
        // fully constructed instance, and the lock ensures only one instance is created.
        if (instance == null) {
            synchronized(PerformanceConfig.class) {
                if (instance == null) {
                    instance = new PerformanceConfig();
                }
            }
        }

        PerformanceConfig perfConfig = instance;
        AppMethodBeat.o(5011);
        return perfConfig;
    }
}
