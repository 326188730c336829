/*
 * Plugs IO monitoring into the APM framework as the module named "io", holding at most one running
 * IOCanaryCore. init and initForDebugger both stop and drop any existing core, record the
 * application in AppContextHolder when one is given, then build a new core with the supplied
 * logger and start it. Only init checks the config first. createAntiSerializer supplies the
 * IoAntiSerializer that turns recorded issues back into objects.
 */
package com.ximalaya.ting.android.iomonitor;

import android.app.Application;

import com.ximalaya.ting.android.apmbase.IApmModule;
import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.debugger.IDebugSession;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;
import com.ximalaya.ting.android.iomonitor.core.IOCanaryCore;
import com.ximalaya.ting.android.iomonitor.util.AppContextHolder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

public class ApmIOModule implements IApmModule {

    private IOCanaryCore mIOCanaryCore;

    @Override
    public void init(Application application, ModuleConfig config, boolean openIOCheckInThisApp, IModuleLogger logger) {
        AppMethodBeat.i(5287);
        // Stopping first keeps a repeated init from leaving the previous core running.
        if (mIOCanaryCore != null) {
            mIOCanaryCore.stop();
            mIOCanaryCore = null;
        }
        // Because the old core is already stopped, initializing again with a disabled config turns
        // IO monitoring off.
        if (!config.isEnable()) {
            AppMethodBeat.o(5287);
            return;
        }

        if (application != null) {
            AppContextHolder.init(application);
        }

        mIOCanaryCore = new IOCanaryCore(logger);
        mIOCanaryCore.start();
        AppMethodBeat.o(5287);
    }

    @Override
    public IAntiSerializer createAntiSerializer() {
        AppMethodBeat.i(5288);
        IoAntiSerializer ioAntiSerializer = new IoAntiSerializer();
        AppMethodBeat.o(5288);
        return ioAntiSerializer;
    }

    @Override
    public void saveData(Map<String, Object> map) {

    }

    @Override
    public void initForDebugger(Application application, IModuleLogger logger) {
        AppMethodBeat.i(5289);
        if (mIOCanaryCore != null) {
            mIOCanaryCore.stop();
            mIOCanaryCore = null;
        }

        if (application != null) {
            AppContextHolder.init(application);
        }

        mIOCanaryCore = new IOCanaryCore(logger);
        mIOCanaryCore.start();
        AppMethodBeat.o(5289);
    }

    @Override
    public void release(Application application) {
        AppMethodBeat.i(5290);
        // The stopped core stays referenced; the next init stops it again before replacing it.
        if (mIOCanaryCore != null) {
            mIOCanaryCore.stop();
        }
        AppMethodBeat.o(5290);
    }

    @Override
    public IDebugSession connectDebugger(IDebugSession debugSession) {
        return null;
    }

    @Override
    public String getModuleName() {
        return "io";
    }

}
