/*
 * Holds the per-request traffic for the current window: combined bytes, mobile/wifi send and
 * receive bytes, per-URL entries, and the byte size of their keys. FlowMonitorManager sets
 * context, started and netType, and fills the counters from each FlowRunnable. takeSnapshot hands
 * the window out and starts a new one, while netTypeListener keeps netType in step with
 * NetworkStatusManager.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkflowmonitor;

import android.content.Context;

import com.ximalaya.ting.android.xmnetmonitor.core.NetworkStatusManager;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

public final class FlowStatCollector {

    long totalCost;
    Context context;
    boolean started;
    long mobileReceiveBytes;
    long wifiReceiveBytes;
    long mobileSendBytes;
    long wifiSendBytes;
    String netType;
    /**
     * Sum of the byte lengths of the URL keys in urlFlows; used to decide when to save or clear
     * the cache.
     */
    long cacheBytes;
    NetworkStatusManager.NetworkStatusListener netTypeListener = new NetworkStatusManager.NetworkStatusListener() {
        @Override
        public void onNetworkStatusChanged(String netType) {
            FlowStatCollector.this.netType = netType;
        }
    };
    final List<FlowData.FlowUrlFlowData> urlFlows = new ArrayList<>();

    private FlowStatCollector() {
        AppMethodBeat.i(4885);
        AppMethodBeat.o(4885);
    }

    static final class FlowStatCollectorHolder {
        static FlowStatCollector instance;

        static {
            AppMethodBeat.i(4981);
            instance = new FlowStatCollector();
            AppMethodBeat.o(4981);
        }
    }

    /**
     * Copies every counter and the URL list into a new FlowData, then zeroes them all including
     * cacheBytes. Each snapshot therefore holds the traffic since the previous one. The list is
     * copied before clear, so the snapshot keeps its entries.
     */
    public final synchronized FlowData takeSnapshot() {
        AppMethodBeat.i(4886);
        FlowData snapshotData = new FlowData();
        {
            snapshotData.totalCost = totalCost;

            snapshotData.totalReceiveCost = new FlowData.FlowCostWithNetType();
            snapshotData.totalReceiveCost.mobile = mobileReceiveBytes;
            snapshotData.totalReceiveCost.wifi = wifiReceiveBytes;

            snapshotData.totalSendCost = new FlowData.FlowCostWithNetType();
            snapshotData.totalSendCost.mobile = mobileSendBytes;
            snapshotData.totalSendCost.wifi = wifiSendBytes;

            snapshotData.data = new ArrayList<>(urlFlows);

            urlFlows.clear();
            totalCost = 0;
            mobileReceiveBytes = 0;
            wifiReceiveBytes = 0;
            mobileSendBytes = 0;
            wifiSendBytes = 0;
            cacheBytes = 0;
        }
        AppMethodBeat.o(4886);
        return snapshotData;
    }
}
