/*
 * Receives each FlowUploadData that the flow file cache hands out for upload.
 */
package com.ximalaya.ting.android.xmnetmonitor.networkflowmonitor;

public interface FlowUploadCallback {
    void onUpload(FlowUploadData data);
}
