/*
 * Holds one small-buffer report's process, thread, path, stack, buffer size and operation count.
 * serialize writes them to JSON with a new Gson, and needStatistic always answers false.
 */
package com.ximalaya.ting.android.iomonitor.model;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;

/**
 * File IO done through a buffer smaller than advised, logged as "io_small_buffer".
 */
public class IOSmallBufferIssue extends AbsStatData {
    public String processName;
    public String threadName;
    public String path;
    public String stack;
    public int bufferSize;
    public int opCount;

    @Override
    public String serialize() {
        return new Gson().toJson(this);
    }

    @Override
    public boolean needStatistic() {
        return false;
    }
}
