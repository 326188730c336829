/*
 * Copies the linkMode of the model that matches the download info into the info's extras under
 * "link_mode", then continues the chain in the same call.
 */
package com.ss.android.downloadlib.handler;

import com.ss.android.ad.api.model.DownloadModel;
import com.ss.android.downloadlib.addownload.manager.ModelManager;
import com.ss.android.socialbase.appdownloader.config.DownloadInfoHandler;
import com.ss.android.socialbase.appdownloader.config.HandlerCallback;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class LinkModeHandler implements DownloadInfoHandler {
    @Override // com.ss.android.socialbase.appdownloader.config.DownloadInfoHandler
    public final void handle(DownloadInfo downloadInfo, HandlerCallback callback) {
        DownloadModel findByDownloadInfo;
        AppMethodBeat.i(19189);
        // With a null info or no matching model nothing is written, but onHandled is still called,
        // so this handler never stops the chain.
        if (!(downloadInfo == null || (findByDownloadInfo = ModelManager.getInstance().findByDownloadInfo(downloadInfo)) == null)) {
            downloadInfo.putExtra("link_mode", Integer.valueOf(findByDownloadInfo.linkMode));
        }
        callback.onHandled();
        AppMethodBeat.o(19189);
    }
}
