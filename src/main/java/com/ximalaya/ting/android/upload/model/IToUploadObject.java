/*
 * Contract an upload object fulfils. Items are found by key, and each merged result is stored
 * through setFileUploadUrl. The total and uploaded sizes give progress across the whole object,
 * and resetHadUploadedSize clears the uploaded count.
 */
package com.ximalaya.ting.android.upload.model;

import org.json.JSONObject;

import java.util.List;

/**
 * A set of files uploaded together, one after another.
 */
public interface IToUploadObject {
    List<UploadItem> getUploadItems();

    UploadItem getUploadItem(String key);

    void addUploadItem(UploadItem item);

    String getUploadHost();

    void setUploadResponse(JSONObject response);

    /** Stores the result for the item under key; true when every item is then uploaded. */
    boolean setFileUploadUrl(String key, String fileUrl, long uploadId, float duration);

    long getTotalSize();

    long getHadUploadedSize();

    void resetHadUploadedSize();
}
