/*
 * Holds one main-thread IO report's process, thread, path, stack, cost time and size. serialize
 * writes them to JSON with a new Gson, and needStatistic always answers false.
 */
package com.ximalaya.ting.android.iomonitor.model;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;

/**
 * File IO done on the main thread, logged as "io_main_thread".
 */
public class IOMainThreadIssue extends AbsStatData {
    public String processName;
    public String threadName;
    public String path;
    public String stack;
    public long costTime;
    public long opSize;

    @Override
    public String serialize() {
        return new Gson().toJson(this);
    }

    @Override
    public boolean needStatistic() {
        return false;
    }
}
