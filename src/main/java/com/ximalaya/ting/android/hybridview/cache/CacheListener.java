package com.ximalaya.ting.android.hybridview.cache;

import com.ximalaya.ting.android.hybridview.assembler.SyncStatus;

/**
 * Only a container for the nested Callback; it declares no methods of its own.
 */
public interface CacheListener {

    /**
     * Listener for cache process
     */
    interface Callback {

        /**
         * Reports the progress of cache process.
         */
        void onProgress(String version, int status, long bytes, long totalBytes);

        /**
         * Notifies cache process was completed.
         *
         * @param succeeded True if finished successfully.
         */
        void onComplete(String version, boolean succeeded, SyncStatus syncStatus);
    }

}
