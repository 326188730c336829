/*
 * Wraps a MemData with the previous sample time and its own sample time for Gson serialization;
 * needStatistic answers false.
 */
package com.ximalaya.ting.android.mm.model;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;

/**
 * A memory sample as logged ("memory_info"): the sample plus the time of the previous one.
 */
public class MemInfo extends AbsStatData {
    public MemData memData;
    public long lastSampleTime;
    public long sampleTime;

    public MemInfo() {
    }

    public MemInfo(MemData memData, long lastSampleTime) {
        this.memData = memData;
        this.lastSampleTime = lastSampleTime;
        // Stamped at construction, so build the MemInfo when the sample is taken; the no-argument
        // constructor leaves both times at 0.
        this.sampleTime = System.currentTimeMillis();
    }

    @Override
    public String serialize() {
        return new Gson().toJson(this);
    }

    @Override
    public boolean needStatistic() {
        return false;
    }
}
