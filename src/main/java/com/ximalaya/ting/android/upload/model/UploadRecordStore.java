/*
 * Contract for saving, reading and removing UploadFileRecord objects under a string key.
 */
package com.ximalaya.ting.android.upload.model;

/**
 * Keeps the upload record of each file, by record key, so an upload can resume.
 */
public interface UploadRecordStore {
    UploadFileRecord getRecord(String key);

    void put(String key, UploadFileRecord record);

    void delete(String key);
}
