/*
 * Holds the threads reported busy in one sampling run and serializes them to JSON with Gson; it
 * asks for no statistic processing.
 */
package com.ximalaya.ting.android.cpumonitor.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;

import java.util.ArrayList;
import java.util.List;

public class BusyThread extends AbsStatData {
    public List<BusyThreadItem> list = new ArrayList<>();

    @Override
    public String serialize() {
        // Allows NaN and infinite ratios, which Gson otherwise rejects with an exception.
        Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
        return gson.toJson(this);
    }

    @Override
    public boolean needStatistic() {
        return false;
    }

    public static class BusyThreadItem {

        public double maxRatio;
        public int busyCount;
        public String name;
        public boolean isPool;

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || getClass() != obj.getClass()) return false;

            BusyThreadItem item = (BusyThreadItem) obj;

            // Items are equal by name and isPool only, so ratio and count don't affect lookups;
            // hashCode uses the same two fields.
            return this.isPool == item.isPool && TextUtils.equals(name, item.name);
        }

        @Override
        public int hashCode() {
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (isPool ? 0 : 1);
            return result;
        }
    }
}
