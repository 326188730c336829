/*
 * One saved traffic window: system-wide and per-request FlowData plus start and end times in
 * milliseconds. It is written to JSON with Gson and parsed back by the cache callbacks.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkflowmonitor;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class FlowUploadData extends AbsStatData {
    public FlowData system;
    public FlowData statistics;
    public long timeStart;
    public long timeEnd;
    /**
     * Ordering, addition and scaling do nothing here: compareTo always returns 0, and add and
     * multiply return this unchanged.
     */
    @Override
    public int compareTo(AbsStatData absStatData) {
        return 0;
    }

    @Override
    public boolean needStatistic() {
        return false;
    }

    @Override
    public AbsStatData add(AbsStatData absStatData) {
        return this;
    }

    @Override
    public AbsStatData multiply(double v) {
        return this;
    }

    @Override
    public boolean fullSampling() {
        return true;
    }

    /**
     * 序列化为json
     */
    @Override
    public String serialize() {
        // Gson omits null fields by default, so a record without system or statistics data has no
        // key for it.
        AppMethodBeat.i(4969);
        String json = new Gson().toJson(this);
        AppMethodBeat.o(4969);
        return json;
    }
}
