/*
 * Holds one repeated-read report's process, thread, path, stack and repeat count. serialize writes
 * them to JSON with a new Gson, and needStatistic always answers false.
 */
package com.ximalaya.ting.android.iomonitor.model;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;

/**
 * The same file read again and again from one place, logged as "io_repeat_read".
 */
public class IORepeatReadIssue extends AbsStatData {
    public String processName;
    public String threadName;
    public String path;
    public String stack;
    public int repeatCount;

    @Override
    public String serialize() {
        return new Gson().toJson(this);
    }

    @Override
    public boolean needStatistic() {
        return false;
    }
}
