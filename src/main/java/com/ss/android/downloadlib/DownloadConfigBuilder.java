/*
 * Implements the download configuration interface. Each setter hands its value to static storage
 * in AdSettings and returns the same instance, so calls can be chained. setAppStatusPredicate also
 * installs a checker in the AppStatusMonitor registry that defers to the given predicate.
 * initDownloader fills in whatever the caller left empty on the DownloaderBuilder and then passes
 * it to Downloader.init: a shared notification provider, a notification click callback, and a
 * DeleteConfirmDialog handler. The click callback reads per-download settings and the ad model
 * found through ModelManager to decide whether a cancel or a click is taken over.
 */
package com.ss.android.downloadlib;

import android.text.TextUtils;

import com.ss.android.ad.download.model.DownloadModel;
import com.ss.android.download.api.DownloadConfigure;
import com.ss.android.download.api.config.AppStatusPredicate;
import com.ss.android.download.api.config.Confirmer;
import com.ss.android.download.api.config.Header;
import com.ss.android.download.api.config.Parameter;
import com.ss.android.download.api.config.Payloader;
import com.ss.android.download.api.config.Request;
import com.ss.android.download.api.config.RequestBody;
import com.ss.android.download.api.model.ExtraConfig;
import com.ss.android.downloadlib.addownload.AdSettings;
import com.ss.android.downloadlib.addownload.ClickUrlResolver;
import com.ss.android.downloadlib.addownload.NotificationProvider;
import com.ss.android.downloadlib.addownload.manager.ModelManager;
import com.ss.android.downloadlib.addownload.manager.OpenResult;
import com.ss.android.downloadlib.dialog.DeleteConfirmDialog;
import com.ss.android.downloadlib.event.ResultReporter;
import com.ss.android.downloadlib.log.EventLogger;
import com.ss.android.downloadlib.util.CommonUtils;
import com.ss.android.downloadlib.util.EventJsonBuilder;
import com.ss.android.downloadlib.util.IntentUtils;
import com.ss.android.socialbase.appdownloader.AppDownloader;
import com.ss.android.socialbase.appdownloader.DownloadHandlerService;
import com.ss.android.socialbase.appdownloader.config.DownloadListener;
import com.ss.android.socialbase.downloader.depend.DownloadDepend;
import com.ss.android.socialbase.downloader.depend.NotificationClickCallback;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.downloader.DownloaderBuilder;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.monitor.AppStatusMonitor;
import com.ss.android.socialbase.downloader.notification.DownloadNotificationManager;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.json.JSONObject;

/**
 * 下载配置的实现，各项配置交给 AdSettings 保存，并为下载器补全默认的通知处理。
 */
final class DownloadConfigBuilder implements DownloadConfigure {

    @Override
    public final DownloadConfigure setHeader(Header header) {
        // Each method brackets its body with AppMethodBeat.i and AppMethodBeat.o using the same
        // id, so any new early return must call o first to keep the pair matched.
        AppMethodBeat.i(26954);
        AdSettings.setHeader(header);
        AppMethodBeat.o(26954);
        return this;
    }

    @Override
    public final DownloadConfigure setRequest(Request request) {
        AppMethodBeat.i(26955);
        AdSettings.setRequest(request);
        AppMethodBeat.o(26955);
        return this;
    }

    @Override
    public final DownloadConfigure setParameter(Parameter parameter) {
        AppMethodBeat.i(26956);
        AdSettings.setParameter(parameter);
        AppMethodBeat.o(26956);
        return this;
    }

    @Override
    public final DownloadConfigure setRequestBody(RequestBody requestBody) {
        AppMethodBeat.i(26957);
        AdSettings.setRequestBody(requestBody);
        AppMethodBeat.o(26957);
        return this;
    }

    @Override
    public final DownloadConfigure setPayloader(Payloader payloader) {
        AppMethodBeat.i(26958);
        AdSettings.setPayload(payloader);
        AppMethodBeat.o(26958);
        return this;
    }

    @Override
    public final DownloadConfigure setExtra(ExtraConfig extra) {
        AppMethodBeat.i(26959);
        AdSettings.setExtra(extra);
        AppMethodBeat.o(26959);
        return this;
    }

    @Override
    public final DownloadConfigure setTag(String value) {
        AppMethodBeat.i(26960);
        AdSettings.setTag(value);
        AppMethodBeat.o(26960);
        return this;
    }

    @Override
    public final DownloadConfigure setAppStatusPredicate(AppStatusPredicate predicate) {
        AppMethodBeat.i(26961);
        AdSettings.setPredicate(predicate);
        // The registry holds a single checker, so a later call replaces the earlier one. The
        // predicate is captured here, not tested; test() runs on every check(), so a null
        // predicate only fails then, with a NullPointerException.
        AppStatusMonitor.Registry.getInstance().checker = new AppStatusMonitor.Checker() {
            @Override
            public final boolean check() {
                AppMethodBeat.i(21711);
                boolean result = predicate.test();
                AppMethodBeat.o(21711);
                return result;
            }
        };
        AppMethodBeat.o(26961);
        return this;
    }

    @Override
    public final DownloadConfigure initDownloader(DownloaderBuilder request) {
        AppMethodBeat.i(26962);

        // Only a provider left null is replaced. The default handler is built once from the app
        // context and kept in NotificationProvider.instance, so every later initDownloader call
        // reuses the same object.
        if (request.notificationProvider == null) {
            if (NotificationProvider.instance == null) {
                NotificationProvider.instance =
                        new NotificationProvider.DefaultNotificationHandler(AdSettings.getAppContext());
            }
            request.notificationProvider = NotificationProvider.instance;
        }

        if (request.notificationClickCallback == null) {
            request.notificationClickCallback = new NotificationClickCallback() {
                @Override
                public final boolean interceptCancel(final DownloadInfo downloadInfo) {
                    AppMethodBeat.i(23095);
                    DownloadSettings settings = DownloadSettings.obtain(downloadInfo.getId());

                    // When notification_opt_2 is 1, the cancel is always reported as intercepted,
                    // and the confirmer and delete-dialog checks below never run. Only a download
                    // whose status is -2 is also passed on to DownloadHandlerService.
                    if (settings.optInt("notification_opt_2", 0)
                            == 1) {
                        if (downloadInfo.getStatus() == -2) {
                            DownloadListener downloadListener = AppDownloader.getInstance().downloadListener;
                            Downloader.with(AdSettings.getContext());
                            DownloadDepend depend = Downloader.getDownloadDepend(downloadInfo.getId());

                            DownloadHandlerService.handleNotificationAction(AdSettings.getContext(), downloadInfo,
                                    downloadListener,
                                    depend);
                        }

                        AppMethodBeat.o(23095);
                        return true;
                    }
                    boolean handled = false;
                    Confirmer confirmer = AdSettings.getConfirmer();
                    if (confirmer != null) {
                        // A null model is treated like a non-ad download, so the URL comes from
                        // ClickUrlResolver. For an ad, the ad_notification_jump_url setting
                        // defaults to null here, which counts as empty, so the confirmer is
                        // skipped and handled stays false.
                        DownloadModel adInfo = ModelManager.getInstance()
                                .findByDownloadInfo(downloadInfo);
                        // 配置了通知栏跳转地址时才交给确认器处理
                        if (!TextUtils.isEmpty(adInfo != null && adInfo.isAd
                                ? DownloadSettings.obtain(downloadInfo.getId())
                                .optString("ad_notification_jump_url", null) :
                                ClickUrlResolver.resolve(downloadInfo))) {
                            AdSettings.getContext();
                            handled = confirmer.confirm();
                        }
                    }
                    // When disable_delete_dialog is 1, the result is true even if the confirmer
                    // declined or was never asked.
                    if (settings.optInt("disable_delete_dialog", 0)
                            == 1) {
                        AppMethodBeat.o(23095);
                        return true;
                    }
                    AppMethodBeat.o(23095);
                    return handled;
                }

                @Override
                public final boolean interceptClick(final DownloadInfo downloadInfo) {
                    AppMethodBeat.i(23096);
                    // A null info returns false with no logging and no notification cancel.
                    if (downloadInfo == null) {
                        AppMethodBeat.o(23096);
                        return false;
                    }

                    DownloadModel adInfo = ModelManager.getInstance()
                            .findByDownloadInfo(downloadInfo);
                    if (null != adInfo) {
                        // The applink URL may be empty; resolveOpen is still called with it, and
                        // the empty check below only decides whether that URL attempt is logged.
                        String applinkUrl = adInfo.appLinkUrl;

                        // The same JSON, tagged with applink_source, feeds the applink_click
                        // report and every later log call.
                        JSONObject info =
                                EventJsonBuilder.build(new JSONObject(), adInfo);

                        CommonUtils.putJsonString(info, "applink_source", "notify_click_by_sdk");

                        ResultReporter.Tracker.begin();
                        ResultReporter.report(null, "applink_click", info, adInfo);
                        OpenResult result = IntentUtils.resolveOpen(applinkUrl, adInfo);

                        // A type of 2 from the URL attempt triggers a second attempt by package
                        // name, and the switch sees only that second result. Example: with a
                        // non-empty applink, notify_by_url is logged first, then a package result
                        // of 3 logs notify_by_package.
                        if (result.type == 2) {
                            if (!TextUtils.isEmpty(applinkUrl)) {
                                EventLogger.logUrl("notify_by_url", result, info, adInfo);
                            }
                            result = IntentUtils.resolveOpen(AdSettings.getContext(), adInfo.packageName,
                                    adInfo);
                        }

                        // Types 1, 3 and 4 each log one event; any other type, including a second
                        // 2, goes to logUnknownResult.
                        switch (result.type) {
                            case 3:
                                EventLogger.logPackage("notify_by_package", info, adInfo);
                                break;
                            case 1:
                                EventLogger.logUrl("notify_by_url", info, adInfo);
                                break;
                            case 4:
                                EventLogger.logPackage("notify_by_package", result, info,
                                        adInfo);
                                break;
                            default:
                                CommonUtils.logUnknownResult();
                        }
                    } else {
                        // Without an ad model, the click falls back to opening the app market for
                        // the download's package name.
                        IntentUtils.openMarket(AdSettings.getContext(),
                                downloadInfo.packageName);
                    }

                    // The notification for this id is cancelled on both paths, and once the info
                    // is non-null the click is always reported as intercepted.
                    DownloadNotificationManager.getInstance().cancel(
                            downloadInfo.getId());
                    AppMethodBeat.o(23096);
                    return true;
                }

                @Override
                public final boolean interceptDismiss(final DownloadInfo downloadInfo) {
                    // Dismissals are never intercepted.
                    return false;
                }
            };
        }

        // DeleteConfirmDialog is added only when the builder has no handlers at all; any handler
        // from the caller keeps it out.
        if (request.handlers.isEmpty()) {
            request.addHandler(new DeleteConfirmDialog());
        }

        // Init runs last so the downloader receives the builder with every default above already
        // in place.
        Downloader.init(request);
        AppMethodBeat.o(26962);
        return this;
    }
}
