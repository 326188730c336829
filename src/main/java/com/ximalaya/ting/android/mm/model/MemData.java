/*
 * Holds one memory sample as plain values: callers fill the Java heap pair through dvmHeap, the
 * native heap triple through nativeHeap, and the rest through setters. dvmHeap is the only place
 * the use rate is computed, so the rate always matches the last total and used passed in.
 */
package com.ximalaya.ting.android.mm.model;

/**
 * One memory sample of this process (AppMemorySampler): Java heap, native heap, PSS, fds and
 * threads. Sizes in bytes, PSS in KiB as Debug.getPss gives it.
 */
public class MemData {
    private long dvmHeapTotal;
    private long dvmHeapUsed;
    private double dvmHeapUseRate;
    private long totalPss;
    private long nativeHeapTotal;
    private long nativeHeapUsed;
    private long nativeHeapFree;
    /**
     * Counts are ints and stay 0 when their setter was never called.
     */
    private int fdCount;
    private int threadCount;
    private int daemonThreadCount;
    private int userThreadCount;
    private long duration;

    public void dvmHeap(long total, long used) {
        this.dvmHeapTotal = total;
        this.dvmHeapUsed = used;
        // The rate is used over total as a fraction, e.g. 192 MiB used of 256 MiB gives 0.75; a
        // total of 0 or less gives 0 instead of NaN or Infinity.
        this.dvmHeapUseRate = total > 0 ? (double) used / total : 0;
    }

    /**
     * Stored as given; nothing checks that used plus free equals total.
     */
    public void nativeHeap(long total, long used, long free) {
        this.nativeHeapTotal = total;
        this.nativeHeapUsed = used;
        this.nativeHeapFree = free;
    }

    public long getDvmHeapTotal() {
        return dvmHeapTotal;
    }

    public long getDvmHeapUsed() {
        return dvmHeapUsed;
    }

    public double getDvmHeapUseRate() {
        return dvmHeapUseRate;
    }

    public long getTotalPss() {
        return totalPss;
    }

    public void setTotalPss(long totalPss) {
        this.totalPss = totalPss;
    }

    public long getNativeHeapTotal() {
        return nativeHeapTotal;
    }

    public long getNativeHeapUsed() {
        return nativeHeapUsed;
    }

    public long getNativeHeapFree() {
        return nativeHeapFree;
    }

    public int getFdCount() {
        return fdCount;
    }

    public void setFdCount(int fdCount) {
        this.fdCount = fdCount;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public int getDaemonThreadCount() {
        return daemonThreadCount;
    }

    public void setDaemonThreadCount(int daemonThreadCount) {
        this.daemonThreadCount = daemonThreadCount;
    }

    public int getUserThreadCount() {
        return userThreadCount;
    }

    public void setUserThreadCount(int userThreadCount) {
        this.userThreadCount = userThreadCount;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
