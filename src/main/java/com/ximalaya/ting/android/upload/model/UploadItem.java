/*
 * Describes one file to upload. Its path, type and key are fixed at construction. The merge result
 * (URL, upload id and duration) is filled in through setResult, which only code in this package,
 * such as ToUploadObject, can call.
 */
package com.ximalaya.ting.android.upload.model;

import java.io.File;

/**
 * One file of an upload object. uploadKey names it within its object; uploadId and fileUrl are
 * set once the server has merged it.
 */
public class UploadItem {
    private final String filePath;
    private final String uploadType;
    private final String uploadKey;
    private String callerType;
    private String uploadTypeNew;
    private String callerTypeNew;
    private long uploadId;
    private String fileUrl;
    private float duration;

    public UploadItem(String filePath, String uploadType, String uploadKey) {
        this.filePath = filePath;
        this.uploadType = uploadType;
        this.uploadKey = uploadKey;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getUploadType() {
        return uploadType;
    }

    public String getUploadKey() {
        return uploadKey;
    }

    public String getCallerType() {
        return callerType;
    }

    public String getUploadTypeNew() {
        return uploadTypeNew;
    }

    public void setUploadTypeNew(String uploadTypeNew) {
        this.uploadTypeNew = uploadTypeNew;
    }

    public String getCallerTypeNew() {
        return callerTypeNew;
    }

    public long getUploadId() {
        return uploadId;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public float getDuration() {
        return duration;
    }

    public long getFileSize() {
        // Read from disk on every call, not cached, so the size follows the file. A null path
        // gives 0, and so does a missing file.
        return filePath == null ? 0 : new File(filePath).length();
    }

    /**
     * Package-private, so results are recorded only by code in this package, for example
     * ToUploadObject.setFileUploadUrl. Each call overwrites all three values.
     */
    void setResult(String fileUrl, long uploadId, float duration) {
        this.fileUrl = fileUrl;
        this.uploadId = uploadId;
        this.duration = duration;
    }
}
