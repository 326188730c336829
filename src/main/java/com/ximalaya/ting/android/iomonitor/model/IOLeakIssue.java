/*
 * Holds one leak report's process, thread, path, stack and message. serialize writes all of these
 * public fields to JSON with a new Gson, and needStatistic always answers false.
 */
package com.ximalaya.ting.android.iomonitor.model;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;

/**
 * A closeable resource (file, stream, cursor) collected without close, logged as "io_leak".
 */
public class IOLeakIssue extends AbsStatData {
    public String processName;
    public String threadName;
    public String path;
    public String stack;
    public String message;

    @Override
    public String serialize() {
        return new Gson().toJson(this);
    }

    @Override
    public boolean needStatistic() {
        return false;
    }
}
