/*
 * Plain field holder with no logic; what each field holds is set by the code that fills it.
 */
package com.ximalaya.ting.android.xmflowmonitor;

/**
 * One measured period of this app's uid traffic (TrafficStats readings at its start and end).
 */
class TrafficSnapshot {
    long startTime;
    long endTime;
    long startRxBytes;
    long startTxBytes;
    long endRxBytes;
    long endTxBytes;
    long rxBytes;
    long txBytes;
}
