/*
 * Callback that receives a bundle's download result, with a success flag and a return code.
 */
package com.ximalaya.android.resource.offline.core;

import com.ximalaya.android.resource.offline.download.IntWrapper;

public interface DownloadListener {

    void onDownloadComplete(String bundleId, boolean success, IntWrapper returnCode);

}
