/*
 * Plugs the network performance monitor into the APM framework as the module named "network".
 * init, initForDebugger and release write the shared PerformanceConfig singleton. Each
 * NetworkPerformanceListener reads that singleton when it is constructed, so a change affects only
 * listeners created afterwards. createAntiSerializer supplies the NetworkPerformanceSerializer
 * that rebuilds logged models from JSON. saveData takes socket timing data as a map, turns it into
 * a NetworkPerformanceModel and sends it to the logger given to init.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkperformance;

import android.app.Application;
import android.text.TextUtils;

import com.ximalaya.ting.android.apmbase.IApmModule;
import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.debugger.IDebugSession;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

public class ApmNetworkPerformanceModule implements IApmModule {
    private IModuleLogger iModuleLogger;
    private boolean isEnable;

    public ApmNetworkPerformanceModule() {
    }

    @Override
    public void init(Application application, ModuleConfig moduleConfig, boolean debugMode, IModuleLogger moduleLogger) {
        AppMethodBeat.i(4941);
        // When the config is null or disabled, nothing is stored: isEnable stays false, saveData
        // logs nothing, and PerformanceConfig keeps whatever it already held.
        if (moduleConfig != null && moduleConfig.isEnable()) {
            this.iModuleLogger = moduleLogger;
            this.isEnable = true;
            PerformanceConfig.getInstance().logger = this.iModuleLogger;
            PerformanceConfig.getInstance().debugMode = debugMode;
            PerformanceConfig.getInstance().enabled = moduleConfig.isEnable();
            AppMethodBeat.o(4941);
        } else {
            AppMethodBeat.o(4941);
        }
    }

    @Override
    public String getModuleName() {
        return "network";
    }

    @Override
    public IAntiSerializer createAntiSerializer() {
        AppMethodBeat.i(4942);
        NetworkPerformanceSerializer networkPerformanceSerializer = new NetworkPerformanceSerializer();
        AppMethodBeat.o(4942);
        return networkPerformanceSerializer;
    }

    @Override
    public void initForDebugger(Application application, IModuleLogger iModuleLogger) {
        // Turns collection and debug logging on without any ModuleConfig. It does not set
        // isEnable, so saveData still depends on init having run with an enabled config.
        AppMethodBeat.i(4943);
        PerformanceConfig.getInstance().enabled = true;
        PerformanceConfig.getInstance().debugMode = true;
        PerformanceConfig.getInstance().logger = iModuleLogger;
        AppMethodBeat.o(4943);
    }

    @Override
    public IDebugSession connectDebugger(IDebugSession iDebugSession) {
        return null;
    }

    @Override
    public void release(Application application) {
        AppMethodBeat.i(4944);
        // Stops saveData and any listeners created from now on. Listeners already built keep the
        // enabled flag they copied.
        this.isEnable = false;
        PerformanceConfig.getInstance().enabled = false;
        AppMethodBeat.o(4944);
    }

    @Override
    public void saveData(Map<String, Object> map) {
        AppMethodBeat.i(4945);
        // Expects Integer values under code, dnsTime, connectionTime, ttfb, latency, contentTime
        // and the four byte-count keys, plus a String under url. A missing Integer key fails on
        // unboxing and a value of the wrong type fails on the cast. Either exception is caught and
        // printed, and the record is dropped.
        if (map != null && map.size() != 0) {
            try {
                int _code = (Integer)map.get("code");
                String _url = (String)map.get("url");
                int _dnsTime = (Integer)map.get("dnsTime");
                int _connectTime = (Integer)map.get("connectionTime");
                int _ttfb = (Integer)map.get("ttfb");
                int _totalTime = (Integer)map.get("latency");
                int _contentTime = (Integer)map.get("contentTime");
                int _requestHeaderCount = (Integer)map.get("requestHeaderCount");
                int _requestBodyCount = (Integer)map.get("requestBodyCount");
                int _responseHeaderCount = (Integer)map.get("responseHeaderCount");
                int _responseBodyCount = (Integer)map.get("responseBodyCount");
                // A code of 0 or an empty URL leaves nothing to report.
                if (_code == 0 || TextUtils.isEmpty(_url)) {
                    AppMethodBeat.o(4945);
                    return;
                }

                NetworkPerformanceModel networkPerformanceModel = new NetworkPerformanceModel();
                networkPerformanceModel.code = _code;
                // Follows the protocol###host###path layout that the HTTP listener uses, with
                // "socket" as the protocol and the fixed word "path". For example, a url of
                // "example.com:8080" becomes "socket###example.com:8080###path".
                networkPerformanceModel.url = "socket###" + _url + "###path";
                networkPerformanceModel.dnsTime = _dnsTime;
                networkPerformanceModel.connectionTime = _connectTime;
                networkPerformanceModel.ttfb = _ttfb;
                networkPerformanceModel.contentTime = _contentTime;
                networkPerformanceModel.latency = _totalTime;
                networkPerformanceModel.requestHeaderCount = _requestHeaderCount;
                networkPerformanceModel.requestBodyCount = _requestBodyCount;
                networkPerformanceModel.responseHeaderCount = _responseHeaderCount;
                networkPerformanceModel.responseBodyCount = _responseBodyCount;
                // Uses the logger kept by init, not PerformanceConfig.logger.
                // NetworkPerformanceSerializer accepts the same "apm" and "network" strings that
                // are passed here.
                if (this.isEnable && this.iModuleLogger != null) {
                    this.iModuleLogger.log("network", "apm", "network", networkPerformanceModel);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            AppMethodBeat.o(4945);
        } else {
            AppMethodBeat.o(4945);
        }
    }
}
