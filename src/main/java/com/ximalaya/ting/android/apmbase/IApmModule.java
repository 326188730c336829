/*
 * A module is started either by init, with its config, a debug flag and a logger for its records,
 * or by initForDebugger. connectDebugger takes a session and returns one, createAntiSerializer
 * supplies the reader for the module's stored records, and release gets the same Application.
 */
package com.ximalaya.ting.android.apmbase;

import android.app.Application;

import com.ximalaya.ting.android.apmbase.debugger.IDebugSession;
import com.ximalaya.ting.android.apmbase.statistic.IAntiSerializer;

import java.util.Map;

/**
 * A monitor module that XmApm creates by name (see ApmModules) and starts with its module config.
 */
public interface IApmModule {
    void init(Application app, ModuleConfig config, boolean debug, IModuleLogger logger);

    void initForDebugger(Application app, IModuleLogger logger);

    IDebugSession connectDebugger(IDebugSession session);

    String getModuleName();

    void saveData(Map<String, Object> data);

    IAntiSerializer createAntiSerializer();

    void release(Application app);
}
