/*
 * A callback the cleaner creates for one file; when the download completes, it resets that file's
 * retry counter if the download succeeded.
 */
package com.ximalaya.android.resource.offline.manager;

import com.ximalaya.android.resource.offline.core.DownloadListener;
import com.ximalaya.android.resource.offline.download.IntWrapper;
import com.ximalaya.android.resource.offline.model.ResourceFileInfo;

/**
 * Download callback for a single file.
 */
public final class RedownloadListener implements DownloadListener {

    /**
     * Stored next to the file record, but onDownloadComplete uses only the file record.
     */
    final ResourceCleaner cleaner;
    final ResourceFileInfo fileInfo;

    public RedownloadListener(ResourceCleaner paramResourceCleaner, ResourceFileInfo paramResourceFileInfo) {
        this.cleaner = paramResourceCleaner;
        this.fileInfo = paramResourceFileInfo;
    }

    /**
     * The first and third arguments are not read.
     */
    @Override
    public final void onDownloadComplete(String paramString, boolean paramBoolean, IntWrapper paramIntWrapper) {
        // Only a successful download resets retryCount. A failure leaves the count unchanged.
        if (paramBoolean)
            this.fileInfo.retryCount = 0;
    }
}
