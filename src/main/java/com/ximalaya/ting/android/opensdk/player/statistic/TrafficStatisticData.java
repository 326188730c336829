/*
 * Plain holder of one mobile traffic measurement; its fields are public and are filled and read
 * elsewhere, with no logic here.
 */
package com.ximalaya.ting.android.opensdk.player.statistic;

/**
 * One measured stretch of mobile traffic: times and the uid's byte counters at both ends.
 */
public class TrafficStatisticData {
    public long startTime;
    public long endTime;
    public long startMobileRxBytes;
    public long startMobileTxBytes;
    public long endMobileRxBytes;
    public long endMobileTxBytes;
    public long totalMobileRxBytes;
    public long totalMobileTxBytes;
}
