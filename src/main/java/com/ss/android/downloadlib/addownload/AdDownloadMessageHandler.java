/*
 * Routes main-thread messages about ad downloads to result reporting, keyed by the ad id that each
 * message carries. A lazily created singleton owns a handler built on the main looper and a
 * concurrent map of runnables per ad id. handleMessage reads the app's background state and the ad
 * id, marks the matching ad model, then reports success or failure depending on the message code.
 * The static helpers read download settings and check callbacks and download records, and they do
 * not touch the handler.
 */
package com.ss.android.downloadlib.addownload;

import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ss.android.ad.api.model.AdInfo;
import com.ss.android.download.api.model.HttpCallback;
import com.ss.android.downloadlib.addownload.manager.ModelManager;
import com.ss.android.downloadlib.event.ResultReporter;
import com.ss.android.downloadlib.util.SafeHandler;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.concurrent.ConcurrentHashMap;

public class AdDownloadMessageHandler implements SafeHandler.Callback {
    /**
     * Volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile AdDownloadMessageHandler instance;
    SafeHandler handler;
    /**
     * Holds pending runnables per ad id. A code-7 message removes the entry for its id whether or
     * not that runnable then runs.
     */
    private ConcurrentHashMap<Long, Runnable> pendingRunnables;
    static String TAG;

    static {
        AppMethodBeat.i(23443);
        TAG = AdDownloadMessageHandler.class.getSimpleName();
        AppMethodBeat.o(23443);
    }

    public AdDownloadMessageHandler() {
        AppMethodBeat.i(23437);
        this.pendingRunnables = null;
        this.pendingRunnables = new ConcurrentHashMap<>();
        // Messages on this handler come back to this object's handleMessage on the main looper.
        this.handler = new SafeHandler(Looper.getMainLooper(), this);
        AppMethodBeat.o(23437);
    }

    public static AdDownloadMessageHandler getInstance() {
        AppMethodBeat.i(23438);
        if (instance == null) {
            synchronized (AdDownloadMessageHandler.class) {
                if (instance == null) {
                    instance = new AdDownloadMessageHandler();
                }
            }
        }
        AdDownloadMessageHandler adDownloadMessageHandler = instance;
        AppMethodBeat.o(23438);
        return adDownloadMessageHandler;
    }

    @Override // com.ss.android.downloadlib.util.SafeHandler.Callback
    public final void handleMessage(Message message) {
        long adId;
        AppMethodBeat.i(23439);
        if (message == null) {
            // Every return path calls AppMethodBeat.o with the same id passed to i, so each early
            // return repeats that call.
            AppMethodBeat.o(23439);
            return;
        }
        // With no status listener registered the app counts as foreground, so codes 4 and 5 then
        // report nothing.
        boolean inBackground = AdSettings.getAppStatusListener() != null ? AdSettings.getAppStatusListener().isAppInBackground() : false;
        if (message.obj instanceof Long) {
            adId = ((Long) message.obj).longValue();
        } else {
            // A missing or non-Long payload falls back to id 0, which is still looked up and
            // reported.
            adId = 0;
        }
        HttpCallback adInfo = ModelManager.getInstance().getAdInfo(adId);
        // The model gets status 3 for every message, including codes that return early or match no
        // case.
        if (adInfo instanceof AdInfo) {
            ((AdInfo) adInfo).status = 3;
        }
        switch (message.what) {
            case 4:
                // Codes 4 and 5 report only while the app is in the background, both as success,
                // with the values 2 and 1 respectively.
                if (!inBackground) {
                    AppMethodBeat.o(23439);
                    return;
                }
                ResultReporter.Tracker.getInstance();
                ResultReporter.reportResult(adId, true, 2);
                break;
            case 5:
                if (!inBackground) {
                    AppMethodBeat.o(23439);
                    return;
                }
                ResultReporter.Tracker.getInstance();
                ResultReporter.reportResult(adId, true, 1);
                break;
            case 7:
                Runnable runnable = this.pendingRunnables.get(Long.valueOf(adId));
                this.pendingRunnables.remove(Long.valueOf(adId));
                // In the background the pending runnable is dropped without running and a success
                // is reported. In the foreground it is posted back to the main handler and a
                // failure is reported.
                if (inBackground) {
                    ResultReporter.Tracker.getInstance();
                    ResultReporter.reportEvent(adId, 1);
                    ResultReporter.Tracker.getInstance();
                    ResultReporter.reportResult(adId, true, 1);
                    AppMethodBeat.o(23439);
                    return;
                }
                if (runnable != null) {
                    this.handler.post(runnable);
                }
                ResultReporter.Tracker.getInstance();
                ResultReporter.reportResult(adId, false, 1);
                break;
        }
        AppMethodBeat.o(23439);
    }

    public static long getQuickAppCheckInterval() {
        AppMethodBeat.i(23440);
        // The setting key is read exactly as spelled; when it has no value, 1200 is returned.
        long interval = AdSettings.getDownloadSettings().optLong("quick_app_check_internal", 1200L);
        AppMethodBeat.o(23440);
        return interval;
    }

    public static boolean hasValidDownloadUrl(HttpCallback httpCallback) {
        AppMethodBeat.i(23441);
        // A null callback, null URL info or empty URL string all make the URL invalid.
        if (httpCallback == null || httpCallback.getUrlInfo() == null || TextUtils.isEmpty(httpCallback.getUrlInfo().url)) {
            AppMethodBeat.o(23441);
            return false;
        }
        AppMethodBeat.o(23441);
        return true;
    }

    public static boolean isStatusReady(DownloadInfo downloadInfo) {
        AppMethodBeat.i(23442);
        // A null record counts as ready, as do j() values 0 and -4; any other value does not.
        if (downloadInfo == null) {
            AppMethodBeat.o(23442);
            return true;
        } else if (downloadInfo.j() == 0 || downloadInfo.j() == -4) {
            AppMethodBeat.o(23442);
            return true;
        } else {
            AppMethodBeat.o(23442);
            return false;
        }
    }
}
