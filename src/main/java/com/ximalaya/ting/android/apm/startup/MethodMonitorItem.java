/*
 * Holds one method timing record; StartUpUploadItem reads its package-private fields directly when
 * building JSON.
 */
package com.ximalaya.ting.android.apm.startup;

public final class MethodMonitorItem {
    String methodName;
    long startTime;
    long cost;

    public MethodMonitorItem(String methodName, long startTime, long cost) {
        this.methodName = methodName;
        this.startTime = startTime;
        this.cost = cost;
    }
}
