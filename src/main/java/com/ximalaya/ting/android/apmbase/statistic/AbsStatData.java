/*
 * By default a record does nothing special. add, multiply, bigger and less return this unchanged,
 * and compareTo calls every pair equal. No pre-sampling or full sampling is asked for, and
 * shouldUpload is true. serialize and needStatistic have no default, so every subclass must give
 * them.
 */
package com.ximalaya.ting.android.apmbase.statistic;

/**
 * One APM record. XmApm's logger asks it how it is to be handled: uploaded at once
 * ({@link #needStatistic()} false) or summed in the hourly local files and averaged
 * ({@link #add}, {@link #multiply}), pre-sampled into the zip, or always uploaded whatever the
 * sampling ({@link #fullSampling()}).
 */
public abstract class AbsStatData implements Comparable<AbsStatData> {
    /** "ORI" for a raw record written to file, "AVG" for an averaged one. */
    protected String indicator;

    public abstract String serialize();

    public abstract boolean needStatistic();

    public boolean needPreSample() {
        return false;
    }

    public boolean shouldUpload() {
        return true;
    }

    public boolean fullSampling() {
        return false;
    }

    public AbsStatData add(AbsStatData other) {
        return this;
    }

    public AbsStatData multiply(double ratio) {
        return this;
    }

    public AbsStatData bigger(AbsStatData other) {
        return this;
    }

    public AbsStatData less(AbsStatData other) {
        return this;
    }

    public void setIndicator(String indicator) {
        this.indicator = indicator;
    }

    @Override
    public int compareTo(AbsStatData other) {
        // With 0 for every pair, a stable sort such as Collections.sort leaves records in their
        // input order.
        return 0;
    }
}
