/*
 * Measures this app's own network traffic by sampling the per-UID byte counters from TrafficStats
 * and charging each change since the previous sample to Wi-Fi or mobile, according to
 * currentNetType. Samples are taken by collectFlowData and by netTypeListener, which flushes the
 * traffic seen so far to the old type just before the type changes. collectFlowData returns the
 * totals for the interval as a FlowData and zeroes them. lastRxBytes and lastTxBytes keep the
 * counter baseline, so the next interval starts where this one ended. Every method that changes
 * the byte counters is synchronized on the one instance that InstanceHolder creates.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkflowmonitor;

import android.content.Context;
import android.net.TrafficStats;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmnetmonitor.core.NetworkStatusManager;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class NetworkFlowCounter {
    private NetworkFlowCounter() {
        AppMethodBeat.i(4986);
        AppMethodBeat.o(4986);
    }

    /**
     * Ignores the change when either the new or the current type is empty, so here currentNetType
     * only moves from one non-empty value to another.
     */
    NetworkStatusManager.NetworkStatusListener netTypeListener = new NetworkStatusManager.NetworkStatusListener() {
        @Override
        public final void onNetworkStatusChanged(String newNetType) {
            AppMethodBeat.i(5019);
            if (TextUtils.isEmpty(newNetType) || TextUtils.isEmpty(NetworkFlowCounter.this.currentNetType)) {
                AppMethodBeat.o(5019);
                return;
            }
            // Leaving mobile or Wi-Fi takes one sample under the old type before switching. For
            // example, going from mobile to wifi charges the bytes since the last sample to
            // mobile, and later samples go to wifi. A change to the same type takes no sample.
            if ("mobile".equals(NetworkFlowCounter.this.currentNetType) && !"mobile".equals(newNetType)) {
                NetworkFlowCounter.this.updateMobile();
            } else if ("wifi".equals(NetworkFlowCounter.this.currentNetType) && !"wifi".equals(newNetType)) {
                NetworkFlowCounter.this.updateWifi();
            }
            NetworkFlowCounter.this.currentNetType = newNetType;
            AppMethodBeat.o(5019);
        }
    };

    boolean active;
    long lastRxBytes;
    long lastTxBytes;
    public long totalBytes;
    String currentNetType;
    int uid;
    private long wifiReceiveBytes;
    private long wifiSendBytes;
    private long mobileReceiveBytes;
    private long mobileSendBytes;

    public final synchronized FlowData collectFlowData() {
        AppMethodBeat.i(4987);
        // Takes a final sample for the current type so the totals include traffic up to now. If
        // the type is neither mobile nor wifi, no sample is taken and the baselines stay where
        // they are, so that traffic is counted later by whichever type is sampled next.
        if ("mobile".equals(this.currentNetType)) {
            updateMobile();
        } else if ("wifi".equals(this.currentNetType)) {
            updateWifi();
        }
        // An interval with no traffic yields null rather than an empty FlowData.
        if (this.totalBytes == 0) {
            reset();
            AppMethodBeat.o(4987);
            return null;
        }
        FlowData buildFlowData = buildFlowData();
        reset();
        AppMethodBeat.o(4987);
        return buildFlowData;
    }

    private synchronized FlowData buildFlowData() {
        AppMethodBeat.i(4988);
        FlowData flowData = new FlowData();
        flowData.totalReceiveCost = new FlowData.FlowCostWithNetType();
        flowData.totalReceiveCost.wifi = this.wifiReceiveBytes;
        flowData.totalReceiveCost.mobile = this.mobileReceiveBytes;
        flowData.totalSendCost = new FlowData.FlowCostWithNetType();
        flowData.totalSendCost.wifi = this.wifiSendBytes;
        flowData.totalSendCost.mobile = this.mobileSendBytes;
        flowData.totalCost = this.totalBytes;
        AppMethodBeat.o(4988);
        return flowData;
    }

    final synchronized void updateMobile() {
        AppMethodBeat.i(4989);
        // Example: with lastRxBytes at 1000 and a new reading of 1500, 500 bytes are added to
        // totalBytes and to mobileReceiveBytes, and 1500 becomes the new baseline. While the
        // baselines are still zero, the first change counts everything the UID has moved since its
        // counters began.
        long newRx = TrafficStats.getUidRxBytes(this.uid);
        long newTx = TrafficStats.getUidTxBytes(this.uid);
        this.totalBytes += newRx - this.lastRxBytes;
        this.totalBytes += newTx - this.lastTxBytes;
        this.mobileReceiveBytes += newRx - this.lastRxBytes;
        this.mobileSendBytes += newTx - this.lastTxBytes;
        this.lastRxBytes = newRx;
        this.lastTxBytes = newTx;
        AppMethodBeat.o(4989);
    }

    final synchronized void updateWifi() {
        AppMethodBeat.i(4990);
        // Uses the same arithmetic as updateMobile but charges the Wi-Fi counters. Both methods
        // share one baseline, so whichever runs next picks up from the other's last reading.
        long newRx = TrafficStats.getUidRxBytes(this.uid);
        long newTx = TrafficStats.getUidTxBytes(this.uid);
        this.totalBytes += newRx - this.lastRxBytes;
        this.totalBytes += newTx - this.lastTxBytes;
        this.wifiReceiveBytes += newRx - this.lastRxBytes;
        this.wifiSendBytes += newTx - this.lastTxBytes;
        this.lastRxBytes = newRx;
        this.lastTxBytes = newTx;
        AppMethodBeat.o(4990);
    }

    /**
     * Clears only the per-interval totals. lastRxBytes and lastTxBytes stay as the baseline;
     * clearing them would make the next sample count the UID's whole history again.
     */
    private synchronized void reset() {
        this.totalBytes = 0;
        this.wifiReceiveBytes = 0;
        this.wifiSendBytes = 0;
        this.mobileReceiveBytes = 0;
        this.mobileSendBytes = 0;
    }

    /**
     * Returns the app's Linux UID from its ApplicationInfo, or 0 when that lookup throws, for
     * example on a null context.
     */
    static int getAppUid(Context context) {
        int i = 0;
        AppMethodBeat.i(4991);
        try {
            i = context.getApplicationInfo().uid;
            AppMethodBeat.o(4991);
        } catch (Exception e) {
            e.printStackTrace();
            AppMethodBeat.o(4991);
        }
        return i;
    }

    /**
     * Creates the instance when InstanceHolder is first touched. JVM class initialization makes
     * that creation happen once, even across threads.
     */
    static final class InstanceHolder {
        static NetworkFlowCounter instance;

        static {
            AppMethodBeat.i(4880);
            instance = new NetworkFlowCounter();
            AppMethodBeat.o(4880);
        }
    }
}
