/*
 * A CPU sample for one process, together with app state values and its st and et stamps, which the
 * statistics base class can combine, scale, order and serialize. add folds another Upload's CPU
 * figures into this one and multiply scales them, both in place. compareTo orders samples mainly
 * by usage.
 */
package com.ximalaya.ting.android.cpumonitor.model;

import com.google.gson.Gson;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;

import java.util.Map;

public class Upload extends AbsStatData {
    private static final String TAG = "CPUMonitor.Upload";

    private String proName;

    private CPUInfo cpuInfo;

    private Map<String, Object> appStates;

    private long et;

    private long st;

    public Upload(String proName, CPUInfo cpuInfo, Map<String, Object> appStates, long st, long et) {
        this.proName = proName;
        this.cpuInfo = cpuInfo;
        this.appStates = appStates;
        this.et = et;
        this.st = st;
    }

    @Override
    public String toString() {
        // Expects cpuInfo and appStates to be non-null; each state is printed as key=value on its
        // own line.
        String suffix = "proName="
                + proName
                + "st=" + st + "et=" + et + "\n"

                + cpuInfo.toString()
                + "\n";
        StringBuilder states = new StringBuilder();
        for (Map.Entry<String, Object> o : appStates.entrySet()) {
            states.append(o.getKey()).append("=").append(o.getValue()).append("\n");
        }

        suffix += "state=" + states.toString();
        return suffix;
    }


    @Override
    public AbsStatData add(AbsStatData absStatData) {
        // Anything other than an Upload is ignored, and when either side lacks cpuInfo nothing
        // changes, et included. Otherwise the fields are summed in place, and et takes the other's
        // value while st stays, so the result spans both samples.
        if (!(absStatData instanceof Upload)) return this;

        Upload upload = (Upload) absStatData;
        if (this.cpuInfo != null && upload.cpuInfo != null) {
            this.cpuInfo.totalJiff += upload.cpuInfo.totalJiff;
            this.cpuInfo.stime += upload.cpuInfo.stime;
            this.cpuInfo.utime += upload.cpuInfo.utime;
            this.cpuInfo.usage += upload.cpuInfo.usage;
            this.et = upload.et;
        }
        return this;
    }

    @Override
    public AbsStatData multiply(double v) {
        // Scales in place; for example, after adding four samples, multiply(0.25) yields their
        // mean.
        if (cpuInfo == null) return this;

        this.cpuInfo.totalJiff *= v;
        this.cpuInfo.stime *= v;
        this.cpuInfo.utime *= v;
        this.cpuInfo.usage *= v;
        return this;
    }

    @Override
    public String serialize() {
        return new Gson().toJson(this);
    }

    @Override
    public int compareTo(AbsStatData o) {
        // Non-Upload arguments and arguments without cpuInfo rank below this one.
        if (!(o instanceof Upload)) {
            return 1;
        }
        Upload compareTo = (Upload) o;
        if (compareTo.cpuInfo == null) return 1;
        if (cpuInfo == null) return -1;

        // Usage decides only when both values are non-zero and different; for example, 0 against
        // 0.5 falls through to totalJiff, then utime, then stime.
        if (this.cpuInfo.usage != 0 && compareTo.cpuInfo.usage != 0 && this.cpuInfo.usage != compareTo.cpuInfo.usage) {
            return (this.cpuInfo.usage - compareTo.cpuInfo.usage) > 0 ? 1 : -1;
        }

        if (this.cpuInfo.totalJiff != compareTo.cpuInfo.totalJiff) {
            return (this.cpuInfo.totalJiff - compareTo.cpuInfo.totalJiff) > 0 ? 1 : -1;
        }

        if (this.cpuInfo.utime != compareTo.cpuInfo.utime) {
            return (this.cpuInfo.utime - compareTo.cpuInfo.utime) > 0 ? 1 : -1;
        }

        if (this.cpuInfo.stime != compareTo.cpuInfo.stime) {
            return (this.cpuInfo.stime - compareTo.cpuInfo.stime) > 0 ? 1 : -1;
        }
        return 0;
    }

    @Override
    public boolean needPreSample() {
        return true;
    }

    @Override
    public boolean needStatistic() {
        return true;
    }
}
