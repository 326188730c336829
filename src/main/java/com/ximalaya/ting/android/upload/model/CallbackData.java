/*
 * Read-only holder with getters only. A field never filled keeps its default: fileId 0,
 * processResult null and duration 0. Check processResult for null before reading the duration.
 */
package com.ximalaya.ting.android.upload.model;

/**
 * What the server made of a merged file: its id and, for media, the processing result.
 */
public class CallbackData {
    private long fileId;
    private ProcessResult processResult;

    public long getFileId() {
        return fileId;
    }

    public ProcessResult getProcessResult() {
        return processResult;
    }

    public static class ProcessResult {
        private float duration;

        public float getDuration() {
            return duration;
        }
    }
}
