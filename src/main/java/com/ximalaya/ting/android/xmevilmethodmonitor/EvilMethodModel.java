/*
 * Holds one slow-method report and serializes it to JSON with Gson, the form
 * EvilMethodAntiSerializer parses back.
 */
package com.ximalaya.ting.android.xmevilmethodmonitor;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;

public class EvilMethodModel extends AbsStatData {
    public String stack;
    public int stackKey;
    public long duration;
    public String extral;
    // 进程名
    public String processName;
    @Override
    public String serialize() {
        return new Gson().toJson(this);
    }

    @Override
    public boolean needStatistic() {
        // Reports are not counted for statistics, but they are offered for pre-sampling.
        return false;
    }

    @Override
    public int compareTo(AbsStatData absStatData) {
        // All reports compare as equal.
        return 0;
    }

    @Override
    public boolean needPreSample() {
        return true;
    }
}
