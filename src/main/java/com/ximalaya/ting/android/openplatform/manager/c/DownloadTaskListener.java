/*
 * Callback service told when a download task completes, fails or ends, with a flag on whether it
 * downloaded correctly.
 */
package com.ximalaya.ting.android.openplatform.manager.c;

import com.ximalaya.ting.android.routeservice.base.IService;

public interface DownloadTaskListener extends IService {

    void onTaskComplete(BaseDownloadTask2 baseDownloadTask);

    void onTaskEnd(BaseDownloadTask2 baseDownloadTask, boolean rightDownload);

    void onTaskFailed(BaseDownloadTask2 baseDownloadTask);
    
}
