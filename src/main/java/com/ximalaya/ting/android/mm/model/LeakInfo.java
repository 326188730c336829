/*
 * Gson turns the whole record into JSON on every serialize call: process, leaked component, its
 * create, destroy and leak-confirm times, and heap size. needStatistic answers false.
 */
package com.ximalaya.ting.android.mm.model;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;

/**
 * A destroyed component still reachable after GC (LeakWatcher), logged as "memory_leak".
 */
public class LeakInfo extends AbsStatData {
    public String processName;
    public String leakComponent;
    public long componentCreateTime;
    public long componentDestroyTime;
    public long leakConfirmTime;
    public long heapSize;

    @Override
    public String serialize() {
        return new Gson().toJson(this);
    }

    @Override
    public boolean needStatistic() {
        return false;
    }
}
