/*
 * Holds one request's timings and byte counts, with url as a "protocol###host###path" key.
 * serialize writes every field to JSON through Gson, and NetworkPerformanceSerializer reads it
 * back.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkperformance;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class NetworkPerformanceModel extends AbsStatData {
    public int code;
    public String url;
    public long dnsTime;
    public long connectionTime;
    public long contentTime;
    public long ttfb;
    public long latency;
    public long requestHeaderCount;
    public long requestBodyCount;
    public long responseHeaderCount;
    public long responseBodyCount;
    public String exceptionMessage;

    @Override
    public String serialize() {
        AppMethodBeat.i(4901);
        String json = new Gson().toJson(this);
        AppMethodBeat.o(4901);
        return json;
    }

    /**
     * compareTo returns 0 for any pair, and needStatistic returns false for every model.
     */
    @Override
    public int compareTo(AbsStatData other) {
        return 0;
    }

    @Override
    public boolean needStatistic() {
        return false;
    }

}
