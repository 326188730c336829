/*
 * Plugs CDN monitoring into the APM module framework under the name "cdn" and drives the
 * CdnErrorMonitor singleton from the module lifecycle. init starts the monitor when the config is
 * enabled, and release stops it. The module supplies no anti-serializer or debugger session and
 * ignores saveData, so all reporting goes through CdnErrorMonitor.
 */
package com.ximalaya.ting.android.xmnetmonitor.cdnerror;

import android.app.Application;

import com.ximalaya.ting.android.apmbase.IApmModule;
import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.debugger.IDebugSession;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

public class ApmCdnErrorModule implements IApmModule {

    public static final String MODULE_NAME = "cdn";

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public void init(Application context, ModuleConfig config, boolean isDebug, IModuleLogger logger) {
        AppMethodBeat.i(4881);
        // Any null argument leaves the monitor untouched.
        if (context == null || config == null || logger == null) {
            AppMethodBeat.o(4881);
            return;
        }
        // A disabled config stops a monitor that an earlier init may have started, instead of only
        // skipping setup.
        if (!config.isEnable()) {
            CdnErrorMonitor.getInstance().release();
            AppMethodBeat.o(4881);
            return;
        }
        CdnErrorMonitor.getInstance().init(logger, isDebug, config);
        // Only reached with an enabled config, so this always sets enabled to true; runnables read
        // the flag when they execute, not when they are posted.
        CdnErrorMonitor.getInstance().enabled = config.isEnable();
        AppMethodBeat.o(4881);

    }

    @Override
    public void release(Application context) {
        AppMethodBeat.i(4882);
        if (context == null) {
            AppMethodBeat.o(4882);
            return;
        }
        CdnErrorMonitor.getInstance().enabled = false;
        CdnErrorMonitor.getInstance().release();
        AppMethodBeat.o(4882);
    }

    @Override
    public IAntiSerializer createAntiSerializer() {
        return null;
    }

    @Override
    public IDebugSession connectDebugger(IDebugSession session) {
        return null;
    }

    @Override
    public void initForDebugger(Application context, IModuleLogger logger) {

    }

    @Override
    public void saveData(Map<String, Object> info) {

    }
}
