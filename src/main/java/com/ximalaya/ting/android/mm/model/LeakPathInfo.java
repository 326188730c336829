/*
 * Groups the paths of one heap-dump analysis with the process name and the analysis start and end
 * times; Gson serializes the list and each LeakPath inside it.
 */
package com.ximalaya.ting.android.mm.model;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;

import java.util.List;

/**
 * The leak paths of one heap-dump analysis, logged as "leak_path".
 */
public class LeakPathInfo extends AbsStatData {
    public String processName;
    public List<LeakPath> pathList;
    public long analysisStartTime;
    public long analysisEndTime;

    @Override
    public String serialize() {
        return new Gson().toJson(this);
    }

    @Override
    public boolean needStatistic() {
        return false;
    }
}
