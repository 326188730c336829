/*
 * Keeps the object's items in insertion order and tracks when all of them are done.
 * setFileUploadUrl stores one item's merged result and adds that item's size to the uploaded
 * count. It then scans every item, and the object counts as finished only when each item has a
 * nonzero upload id or a non-empty URL.
 */
package com.ximalaya.ting.android.upload.model;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain upload object: its items, the last server answer, and the bytes of the items already
 * uploaded (so progress covers the whole object).
 */
public class ToUploadObject implements IToUploadObject {
    private final List<UploadItem> uploadItems = new ArrayList<>();
    private String uploadHost;
    private JSONObject uploadResponse;
    private long hadUploadedSize;

    @Override
    public List<UploadItem> getUploadItems() {
        return uploadItems;
    }

    @Override
    public UploadItem getUploadItem(String key) {
        for (UploadItem item : uploadItems) {
            // Null keys and null items never match. The first item with an equal key wins, so an
            // item with a duplicate key is never found.
            if (item != null && key != null && key.equals(item.getUploadKey())) {
                return item;
            }
        }
        return null;
    }

    @Override
    public void addUploadItem(UploadItem item) {
        uploadItems.add(item);
    }

    @Override
    public String getUploadHost() {
        return uploadHost;
    }

    public void setUploadHost(String uploadHost) {
        this.uploadHost = uploadHost;
    }

    public JSONObject getUploadResponse() {
        return uploadResponse;
    }

    @Override
    public void setUploadResponse(JSONObject response) {
        this.uploadResponse = response;
    }

    @Override
    public boolean setFileUploadUrl(String key, String fileUrl, long uploadId, float duration) {
        UploadItem item = getUploadItem(key);
        // An unknown key changes nothing, but the completion scan below still runs.
        if (item != null) {
            item.setResult(fileUrl, uploadId, duration);
            // The size is read from disk at this moment. Storing a result twice for the same key
            // adds its size twice; for example, two calls for a 100-byte file raise the count by
            // 200.
            hadUploadedSize += item.getFileSize();
        }
        for (UploadItem each : uploadItems) {
            // An item with upload id 0 and a null or "" URL keeps the result false. An object with
            // no items returns true.
            if (each.getUploadId() == 0 && (each.getFileUrl() == null || each.getFileUrl().isEmpty())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public long getTotalSize() {
        long total = 0;
        for (UploadItem item : uploadItems) {
            // Sums the current sizes on disk. A missing file adds 0, because File.length() returns
            // 0 for it.
            total += item.getFileSize();
        }
        return total;
    }

    @Override
    public long getHadUploadedSize() {
        return hadUploadedSize;
    }

    @Override
    public void resetHadUploadedSize() {
        hadUploadedSize = 0;
    }
}
