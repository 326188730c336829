/*
 * Gathers the collaborators and limits of the object upload into one immutable value. Callers fill
 * the public fields of UploadConfigBuilder, keeping or replacing its defaults, and build() copies
 * each field once. Later changes to the builder do not reach a config already built, but
 * collaborator objects are shared by reference. MemoryRecordStore is the default home of resume
 * records, keyed by the strings the key generator produces.
 */
package com.ximalaya.ting.android.upload.config;

import com.ximalaya.ting.android.upload.http.ResultCallback;
import com.ximalaya.ting.android.upload.http.TokenHolder;
import com.ximalaya.ting.android.upload.http.UploadClient;
import com.ximalaya.ting.android.upload.key.UploadKeyGenerator;
import com.ximalaya.ting.android.upload.listener.UploadOptions;
import com.ximalaya.ting.android.upload.model.UploadFileRecord;
import com.ximalaya.ting.android.upload.model.UploadRecordStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

/**
 * Settings of the object upload, built once through {@link UploadConfigBuilder}.
 */
public final class UploadConfig {
    public final Object requestManager;
    public final ResultCallback resultCallback;
    public final OkHttpClient httpClient;
    public final UploadClient uploadClient;
    public final boolean useNewUploadApi;
    public final UploadKeyGenerator keyGenerator;
    public final UploadRecordStore recordStore;
    public final TokenHolder tokenHolder;
    public final UploadClient.HeaderSetter headerSetter;
    public final int blockSize;
    public final int maxRetries;
    public final String defaultUploadHost;
    public final UploadOptions uploadOptions;

    private UploadConfig(UploadConfigBuilder builder) {
        requestManager = builder.requestManager;
        resultCallback = builder.resultCallback;
        httpClient = builder.httpClient;
        uploadClient = builder.uploadClient;
        // the switch is set as useCUpload (config-center key) and read as useNewUploadApi
        useNewUploadApi = builder.useCUpload;
        keyGenerator = builder.keyGenerator;
        recordStore = builder.recordStore;
        tokenHolder = builder.tokenHolder;
        headerSetter = builder.headerSetter;
        blockSize = builder.blockSize;
        maxRetries = builder.maxRetries;
        defaultUploadHost = builder.defaultUploadHost;
        uploadOptions = builder.uploadOptions;
    }

    public static final class UploadConfigBuilder {
        public Object requestManager;
        public ResultCallback resultCallback;
        public OkHttpClient httpClient;
        public UploadClient uploadClient;
        public boolean useCUpload;
        /** Files are told apart by path, size and modification time. */
        public UploadKeyGenerator keyGenerator = (path, file) -> path + "_" + file.length() + "_" + file.lastModified();
        /** Kept for the life of the process. */
        public UploadRecordStore recordStore = new MemoryRecordStore();
        public TokenHolder tokenHolder;
        public UploadClient.HeaderSetter headerSetter;
        /**
         * 4 * 1024 * 1024 = 4194304 bytes.
         */
        public int blockSize = 4 * 1024 * 1024;
        public int maxRetries = 3;
        public String defaultUploadHost;
        public UploadOptions uploadOptions;

        /**
         * Each call makes a new config from the builder's current fields, so one builder can
         * produce several configs with different settings.
         */
        public UploadConfig build() {
            return new UploadConfig(this);
        }
    }

    static final class MemoryRecordStore implements UploadRecordStore {
        /**
         * ConcurrentHashMap lets several threads read and write records without extra locking. It
         * rejects null keys and values with a NullPointerException, so put with a null record
         * throws instead of clearing the entry.
         */
        private final Map<String, UploadFileRecord> records = new ConcurrentHashMap<>();

        @Override
        public UploadFileRecord getRecord(String key) {
            // Null when no record is stored under the key.
            return records.get(key);
        }

        @Override
        public void put(String key, UploadFileRecord record) {
            records.put(key, record);
        }

        @Override
        public void delete(String key) {
            records.remove(key);
        }
    }
}
