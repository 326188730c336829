/*
 * Stat record for one traffic period: start and end times from System.currentTimeMillis and the
 * bytes used, serialized as a flat JSON object with those three keys.
 */
package com.ximalaya.ting.android.xmflowmonitor;

import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FlowUploadData extends AbsStatData {


    public long timeStart;
    public long timeEnd;
    public long trafficCost;

    @Override
    public boolean needStatistic() {
        return true;
    }

    @Override
    public boolean fullSampling() {
        return true;
    }

    @Override
    public String serialize() {
        Map<String, Object> map = new HashMap<>();

        map.put("timeStart", timeStart);
        map.put("timeEnd", timeEnd);
        map.put("trafficCost", trafficCost);

        return new JSONObject(map).toString();
    }

    @Override
    public AbsStatData add(AbsStatData rhsObj) {
        if (!(rhsObj instanceof FlowUploadData)) {
            return this;
        }
        FlowUploadData rhs = (FlowUploadData) rhsObj;
        FlowUploadData ret = new FlowUploadData();

        ret.timeStart = timeStart;
        ret.timeEnd = timeEnd;
        ret.trafficCost = trafficCost + rhs.trafficCost;
        return ret;
    }

    @Override
    public AbsStatData multiply(double val) {
        FlowUploadData ret = new FlowUploadData();

        ret.timeStart = timeStart;
        ret.timeEnd = timeEnd;
        // The product is truncated toward zero; for example, 999 times 0.5 gives 499.
        ret.trafficCost = (long) (trafficCost * val);

        return ret;
    }

    @Override
    public int compareTo(AbsStatData rhsObj) {
        if (!(rhsObj instanceof FlowUploadData)) {
            return 1;
        }

        FlowUploadData rhs = (FlowUploadData) rhsObj;

        // Ordered by the trafficCost difference cast to int; any other AbsStatData compares as
        // smaller than this one.
        return (int) (trafficCost - rhs.trafficCost);
    }
}
