/*
 * Plugs network-flow monitoring into the APM module framework under the name "flow". init and
 * initForDebugger both drive the shared FlowMonitorManager singleton. Each hands it a callback
 * that forwards every FlowUploadData to the supplied IModuleLogger. A disabled config and release
 * both stop the monitor. createAntiSerializer supplies the FlowAntiSerializer that turns logged
 * flow JSON back into data.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkflowmonitor;

import android.app.Application;

import com.ximalaya.ting.android.apmbase.IApmModule;
import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.debugger.IDebugSession;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.Map;

public class ApmFlowModule implements IApmModule {
    @Override
    public String getModuleName() {
        return "flow";
    }

    @Override
    public void init(final Application application, ModuleConfig config, final boolean debug, final IModuleLogger logger) {
        AppMethodBeat.i(4971);
        // Any missing argument makes init do nothing, so the monitor keeps whatever state it
        // already had.
        if (config == null || application == null || logger == null) {
            AppMethodBeat.o(4971);
            return;
        }

        // A disabled config stops a monitor that an earlier init may have started, rather than
        // only skipping start.
        if (!config.isEnable()) {
            FlowMonitorManager.FlowMonitorHolder.getInstance().stop();
            AppMethodBeat.o(4971);
            return;
        }

        // If the monitor is already running, start only swaps in this callback and context; the
        // collection flag from the first start is kept.
        FlowMonitorManager.FlowMonitorHolder.getInstance().start(application, debug, new FlowUploadCallback() {
            @Override
            public void onUpload(FlowUploadData data) {
                AppMethodBeat.i(4952);
                if (debug) {
                    Logger.print(data.serialize());
                }
                // The "apm"/"flow" pair passed here is the same module/type pair that
                // FlowAntiSerializer.canHandleType accepts.
                logger.log("flow", "apm", "flow", data);
                AppMethodBeat.o(4952);
            }
        });

        AppMethodBeat.o(4971);
    }

    @Override
    public IAntiSerializer createAntiSerializer() {
        AppMethodBeat.i(4972);
        FlowAntiSerializer flowAntiSerializer = new FlowAntiSerializer();
        AppMethodBeat.o(4972);
        return flowAntiSerializer;
    }

    @Override
    public void initForDebugger(Application application, final IModuleLogger logger) {
        AppMethodBeat.i(4973);
        if (application == null || logger == null) {
            AppMethodBeat.o(4973);
            return;
        }
        // Stopping first makes the following start run its full setup with collection mode on,
        // even if init had already started the monitor without it.
        release(application);
        FlowMonitorManager.FlowMonitorHolder.getInstance().start(application, true, new FlowUploadCallback() {
            @Override
            public void onUpload(FlowUploadData data) {
                AppMethodBeat.i(4946);
                logger.log("flow", "apm", "flow", data);
                AppMethodBeat.o(4946);
            }
        });
        AppMethodBeat.o(4973);
    }

    @Override
    public IDebugSession connectDebugger(IDebugSession debugSession) {
        return null;
    }

    @Override
    public void saveData(Map<String, Object> callbackData) {

    }

    @Override
    public void release(Application application) {
        AppMethodBeat.i(4974);
        if (application == null) {
            AppMethodBeat.o(4974);
            return;
        }
        FlowMonitorManager.FlowMonitorHolder.getInstance().stop();
        AppMethodBeat.o(4974);
    }
}
