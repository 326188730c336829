/*
 * Getter-only holder of the signed API's merge data: a numeric upload id, a file URL and meta
 * info.
 */
package com.ximalaya.ting.android.upload.model;

/**
 * The "data" of the merge answer of the signed upload API.
 */
public class MkFileResponseNew {
    private long uploadId;
    private String freeFileUrl;
    private MetaInfo metaInfo;

    public long getUploadId() {
        return uploadId;
    }

    public String getFreeFileUrl() {
        return freeFileUrl;
    }

    public MetaInfo getMetaInfo() {
        return metaInfo;
    }

    /**
     * metaInfo stays null when unset, so read its duration only after a null check; an unset
     * duration is 0.
     */
    public static class MetaInfo {
        private float duration;

        public float getDuration() {
            return duration;
        }
    }
}
