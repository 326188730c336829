/*
 * Plugs per-app network traffic monitoring into an APM module framework under the name "flow".
 * Both init and initForDebugger act only in the hard-coded player process. They configure the
 * shared FlowMonitorManager singleton with a sample interval and attach a listener that passes
 * each FlowUploadData to the module logger under type "apm" and subtype "flow". They then start
 * the manager's periodic timer, and FlowAntiSerializer reads the logged records back.
 */
package com.ximalaya.ting.android.xmflowmonitor;

import android.app.Application;

import com.ximalaya.ting.android.apmbase.IApmModule;
import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.debugger.IDebugSession;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ApmFlowModule implements IApmModule {

    /**
     * Fixed ten-minute period used by the debugger path instead of the configured interval; as
     * milliseconds it is 600000, which fits the int cast when it is passed on.
     */
    private static final long INTERVAL_DEBUGGER = TimeUnit.MINUTES.toMillis(10);

    @Override
    public String getModuleName() {
        return "flow";
    }

    @Override
    public void init(final Application application, ModuleConfig config, boolean historyError,
                     final IModuleLogger moduleLogger) {

        // A missing or disabled config tears down any monitoring already running, and the listener
        // is cleared first so the final flush inside release delivers nothing.
        if (config == null || !config.isEnable()) {
            FlowMonitorManager.getInstance().listener = null;
            FlowMonitorManager.getInstance().release();
            return;
        }

        final String processName = ProcessUtils.getProcessName(application, android.os.Process.myPid());
        // getProcessName may return null, which also fails this check and leaves the manager
        // untouched.
        if (!"com.ximalaya.ting.android:player".equals(processName)) {
            return;
        }

        // The interval is narrowed to int, and setSampleInterval ignores values of 5000 ms or
        // less, so the 30-minute default then stays in effect.
        FlowMonitorManager manager = FlowMonitorManager.getInstance().init(application).setSampleInterval(((int) config.getSampleInterval()));
        manager.listener = new FlowUploadListener() {
            @Override
            public void onFlowData(FlowUploadData data) {
                if (moduleLogger != null) {
                    moduleLogger.log("flow", "apm", "flow", data);
                }
            }
        };
        manager.startTimer();
    }

    @Override
    public IAntiSerializer createAntiSerializer() {
        return new FlowAntiSerializer();
    }

    @Override
    public void initForDebugger(final Application application, final IModuleLogger moduleLogger) {
        // Tears down whatever init started before restarting with the debugger interval.
        release(application);
        final String processName = ProcessUtils.getProcessName(application, android.os.Process.myPid());
        if (!"com.ximalaya.ting.android:player".equals(processName)) {
            return;
        }
        FlowMonitorManager manager = FlowMonitorManager.getInstance().init(application).setSampleInterval((int) INTERVAL_DEBUGGER);
        manager.listener = new FlowUploadListener() {
            @Override
            public void onFlowData(FlowUploadData data) {
                if (moduleLogger != null) {
                    moduleLogger.log("flow", "apm", "flow", data);
                }
            }
        };
        manager.startTimer();
    }

    @Override
    public IDebugSession connectDebugger(IDebugSession previous) {
        return null;
    }

    @Override
    public void release(Application application) {
        FlowMonitorManager.getInstance().listener = null;
        FlowMonitorManager.getInstance().release();
    }

    @Override
    public void saveData(Map<String, Object> historyConfigData) {

    }
}
