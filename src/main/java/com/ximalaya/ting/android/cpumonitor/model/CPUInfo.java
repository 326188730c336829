/*
 * Mutable holder of one CPU sample: total jiffies, utime, stime and usage as doubles. Upload sums
 * and scales its public fields in place, so a shared instance changes with it.
 */
package com.ximalaya.ting.android.cpumonitor.model;

public class CPUInfo {

    public CPUInfo(double jiff, double utime, double stime, double usage) {
        this.totalJiff = jiff;
        this.utime = utime;
        this.stime = stime;
        this.usage = usage;
    }

    public double totalJiff;
    public double utime;
    public double stime;
    public double usage;

    @Override
    public String toString() {
        return "CPUInfo{" +
                "utime=" + utime +
                ", stime=" + stime +
                ", totalJiff=" + totalJiff +
                ", usage=" + usage +
                '}';
    }
}
