/*
 * Decides whether to show an install guide for the download info before letting the chain go on.
 * When a model is found and needs a delegate, it first calls TTDelegateActivity.startForCallback
 * and runs the guide check only from that callback. Otherwise it checks at once. Both paths end in
 * guideCallback, which calls handlerCallback.onHandled. That happens right away when the guide is
 * off or not allowed, or else after the guide helper reports completion.
 */
package com.ss.android.downloadlib.handler;

import com.ss.android.ad.api.model.DownloadModel;
import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.addownload.manager.ModelManager;
import com.ss.android.downloadlib.guide.install.InstallGuideCallback;
import com.ss.android.downloadlib.install.InstallDelegateChecker;
import com.ss.android.downloadlib.install.InstallGuideChecker;
import com.ss.android.downloadlib.install.InstallGuideHelper;
import com.ss.android.socialbase.appdownloader.config.DownloadInfoHandler;
import com.ss.android.socialbase.appdownloader.config.HandlerCallback;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class InstallGuideHandler implements DownloadInfoHandler {
    @Override // com.ss.android.socialbase.appdownloader.config.DownloadInfoHandler
    public final void handle(final DownloadInfo downloadInfo, final HandlerCallback handlerCallback) {
        AppMethodBeat.i(18120);
        // The one bridge back to the chain; both paths below finish through it.
        final InstallGuideCallback guideCallback = new InstallGuideCallback() {
            @Override // com.ss.android.downloadlib.guide.install.InstallGuideCallback
            public final void onComplete() {
                AppMethodBeat.i(18680);
                handlerCallback.onHandled();
                AppMethodBeat.o(18680);
            }
        };
        DownloadModel findByDownloadInfo = ModelManager.getInstance().findByDownloadInfo(downloadInfo);
        // When no model is found, the delegate step is skipped and the guide check runs directly
        // with that same null lookup.
        if (findByDownloadInfo == null || !InstallDelegateChecker.needsDelegate(findByDownloadInfo)) {
            checkAndShowGuide(downloadInfo, guideCallback);
            AppMethodBeat.o(18120);
            return;
        }
        // Run the guide check only after the delegate activity has finished
        TTDelegateActivity.startForCallback(new InstallGuideCallback() {
            @Override // com.ss.android.downloadlib.guide.install.InstallGuideCallback
            public final void onComplete() {
                AppMethodBeat.i(24939);
                InstallGuideHandler.this.checkAndShowGuide(downloadInfo, guideCallback);
                AppMethodBeat.o(24939);
            }
        });
        AppMethodBeat.o(18120);
    }

    /**
     * Looks the model up itself rather than taking it from handle. The result may be null and is
     * passed as it is to both checkers and to showGuide.
     */
    final void checkAndShowGuide(DownloadInfo downloadInfo, final InstallGuideCallback callback) {
        AppMethodBeat.i(18121);
        DownloadModel findByDownloadInfo = ModelManager.getInstance().findByDownloadInfo(downloadInfo);
        boolean guideEnabled = InstallGuideChecker.isGuideEnabled(findByDownloadInfo);
        boolean guideAllowed = InstallGuideChecker.isGuideAllowed(findByDownloadInfo);
        // Both checks must pass; if either fails, the chain continues at once with no guide shown.
        if (!guideEnabled || !guideAllowed) {
            callback.onComplete();
            AppMethodBeat.o(18121);
            return;
        }
        // The chain resumes only when showGuide calls this onComplete; until then the next handler
        // and the caller's callback wait.
        InstallGuideHelper.showGuide(findByDownloadInfo, new InstallGuideCallback() {
            @Override // com.ss.android.downloadlib.guide.install.InstallGuideCallback
            public final void onComplete() {
                AppMethodBeat.i(27010);
                callback.onComplete();
                AppMethodBeat.o(27010);
            }
        });
        AppMethodBeat.o(18121);
    }
}
