/*
 * Runs a fixed sequence of download-info handlers one after another, link mode first and install
 * guide second, where any handler may finish asynchronously. A handler signals it is done through
 * the callback it receives, and that callback starts the next handler. After the last one reports
 * done, the caller's callback fires. One shared instance is created lazily and holds the list,
 * which is built only in the constructor.
 */
package com.ss.android.downloadlib.handler;

import com.ss.android.socialbase.appdownloader.config.DownloadInfoHandler;
import com.ss.android.socialbase.appdownloader.config.HandlerCallback;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

public class HandlerChain implements DownloadInfoHandler {
    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile HandlerChain instance;
    private List<DownloadInfoHandler> handlers = new ArrayList();

    private HandlerChain() {
        AppMethodBeat.i(25445);
        this.handlers.add(new LinkModeHandler());
        this.handlers.add(new InstallGuideHandler());
        AppMethodBeat.o(25445);
    }

    public static HandlerChain getInstance() {
        AppMethodBeat.i(25444);
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both passed the outer check from building two instances.
        if (instance == null) {
            synchronized (HandlerChain.class) {
                try {
                    if (instance == null) {
                        instance = new HandlerChain();
                    }
                } catch (Throwable th) {
                    AppMethodBeat.o(25444);
                    throw th;
                }
            }
        }
        HandlerChain handlerChain = instance;
        AppMethodBeat.o(25444);
        return handlerChain;
    }

    @Override // com.ss.android.socialbase.appdownloader.config.DownloadInfoHandler
    public final void handle(DownloadInfo downloadInfo, HandlerCallback callback) {
        AppMethodBeat.i(25446);
        // A null info or an empty list completes at once without running any handler.
        if (downloadInfo == null || this.handlers.size() == 0) {
            callback.onHandled();
            AppMethodBeat.o(25446);
            return;
        }
        dispatch(downloadInfo, 0, callback);
        AppMethodBeat.o(25446);
    }

    // Runs the handler at the given index; each one continues the chain with the next index
    private void dispatch(final DownloadInfo downloadInfo, final int index, final HandlerCallback callback) {
        AppMethodBeat.i(25447);
        // Traced with two handlers: index 0 runs LinkModeHandler, and its callback calls
        // dispatch(1), which runs InstallGuideHandler. That callback calls dispatch(2), which
        // equals the size and fires the caller's callback. A handler that never calls onHandled
        // stops the chain there.
        if (index == this.handlers.size() || index < 0) {
            callback.onHandled();
            AppMethodBeat.o(25447);
            return;
        }
        this.handlers.get(index).handle(downloadInfo, new HandlerCallback() {
            @Override // com.ss.android.socialbase.appdownloader.config.HandlerCallback
            public final void onHandled() {
                AppMethodBeat.i(24337);
                HandlerChain.this.dispatch(downloadInfo, index + 1, callback);
                AppMethodBeat.o(24337);
            }
        });
        AppMethodBeat.o(25447);
    }
}
