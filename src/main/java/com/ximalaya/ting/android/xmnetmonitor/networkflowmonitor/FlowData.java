/*
 * Plain data holder with public fields, which Gson maps by field name. It holds totalCost, send
 * and receive totals each split into wifi and mobile, and a list of per-url entries, each with a
 * net type, a receive cost and a send cost.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkflowmonitor;

import java.util.List;

/**
 * Traffic counted over one interval: totals by network type and, for app requests, per url.
 * Serialized with Gson inside FlowUploadData.
 */
public class FlowData {
    public long totalCost;
    public FlowCostWithNetType totalSendCost;
    public FlowCostWithNetType totalReceiveCost;
    public List<FlowUrlFlowData> data;

    public static class FlowCostWithNetType {
        public long wifi;
        public long mobile;
    }

    public static class FlowUrlFlowData {
        public String url;
        public String netType;
        public long receiveCost;
        public long sendCost;
    }
}
