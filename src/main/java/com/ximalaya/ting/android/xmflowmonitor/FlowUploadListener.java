/*
 * Callback receiving each finished traffic period from FlowMonitorManager.
 */
package com.ximalaya.ting.android.xmflowmonitor;

public interface FlowUploadListener {
    void onFlowData(FlowUploadData data);
}
