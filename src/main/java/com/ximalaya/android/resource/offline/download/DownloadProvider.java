/*
 * Creates download tasks tied to a listener and reports the provider's name.
 */
package com.ximalaya.android.resource.offline.download;

import com.ximalaya.android.resource.offline.core.DownloadListener;

public interface DownloadProvider {
    DownloadTask createTask(DownloadListener downloadListener);

    String getName();
}
