/*
 * Starts the app process: Flutter, the file downloader and its task storage, the pay app id and
 * the activity tracker are set up on every launch. Analytics, crash reporting, the risk modules,
 * offline resources and alarm restoring wait for a stored privacy flag. onCreate reads that flag
 * through isPrivacyPermitted and calls initSdk only when it is true. initSdk is public and writes
 * the flag itself, so once a caller runs it, every later launch runs it from onCreate. Inside
 * initSdk, alarms, risk modules, offline resources, OAID and activation run only in the main
 * process, while crash reporting is set up in every process.
 */
package com.ximalaya.android.sleeping;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.ximalaya.android.resource.offline.OfflineResourceAPI;
import com.ximalaya.android.resource.offline.OfflineResourceConfig;
import com.ximalaya.android.resource.offline.utils.HostConfig;
import com.ximalaya.android.sleeping.flutter.channels.download.DownloadManager;
import com.ximalaya.android.sleeping.flutter.channels.download.TaskDatabase;
import com.ximalaya.android.sleeping.flutter.channels.download.TaskStore;
import com.ximalaya.android.sleeping.offline.DomainChecker;
import com.ximalaya.android.sleeping.offline.HttpRequestHelper;
import com.ximalaya.android.sleeping.offline.OfflineHeaders;
import com.ximalaya.android.sleeping.offline.XmLogSink;
import com.ximalaya.android.sleeping.statistics.listener.ActivityLifecycleTracker;
import com.ximalaya.android.sleeping.util.AlarmScheduler;
import com.ximalaya.android.sleeping.util.ApmInitializer;
import com.ximalaya.ting.android.configurecenter.ConfigureCenter;
import com.ximalaya.ting.android.configurecenter.base.IConfigureCenter;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.openplatform.Environment2;
import com.ximalaya.ting.android.openplatform.OpenPlatform;
import com.ximalaya.ting.android.openplatform.config.AppConfig;
import com.ximalaya.ting.android.openplatform.config.OpenConstants;
import com.ximalaya.ting.android.openplatform.config.UrlConfig;
import com.ximalaya.ting.android.openplatform.manager.DeviceBrandChecker;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.openplatform.manager.activation.DeviceActivator;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.openplatform.util.DeviceInfo;
import com.ximalaya.ting.android.openplatform.util.DeviceUtil;
import com.ximalaya.ting.android.openplatform.util.OaidUtil;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.httputil.BaseCall;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.opensdk.httputil.util.freeflow.FreeFlowServiceUtil;
import com.ximalaya.ting.android.opensdk.util.BaseUtil;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.pay.wxpay.WxPayConfig;
import com.ximalaya.ting.android.tool.risk.RiskVerifyConfig;
import com.ximalaya.ting.android.tool.risk.RiskVerifyManager;
import com.ximalaya.ting.android.xmriskdatacollector.RiskDataCollector;
import com.ximalaya.ting.android.xmriskdatacollector.RiskDataConfig;
import com.ximalaya.ting.android.xmtrace.ClickEventCollector;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.BaseDeviceUtil;
import com.ximalaya.ting.android.xmutil.Logger;

import io.flutter.view.FlutterMain;

import java.net.URLEncoder;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Every method passes one id to AppMethodBeat.i on entry and the same id to AppMethodBeat.o on
 * each way out, including catch branches and early returns, so any new return path must repeat the
 * matching o call before leaving.
 */
public class MainApplication extends Application {
    /**
     * Assigned in onCreate and never cleared, so getInstance returns null until onCreate has run;
     * the callbacks below reach a context through it long after startup.
     */
    private static MainApplication instance;

    @Override
    public void onCreate() {
        AppMethodBeat.i(1646);
        super.onCreate();
        instance = this;
        FlutterMain.startInitialization(this);
        DownloadManager downloadManager = DownloadManager.getInstance();
        //下载库初始化
        DownloadMgrInitialParams.InitCustomMaker downloaderMaker = FileDownloader.setupOnApplicationOnCreate(this);
        downloaderMaker.connectionCreator(new FileDownloadUrlConnection.Creator());
        // With a single network thread, queued downloads are fetched one after another rather than
        // in parallel.
        downloaderMaker.maxNetworkThreadCount(1);
        // The database has to be assigned before the store, because TaskStore is built from
        // downloadManager.taskDatabase; swapping these two assignments would hand the store a null
        // database.
        downloadManager.taskDatabase = TaskDatabase.getInstance(this);
        downloadManager.taskStore = new TaskStore(downloadManager.taskDatabase);

        // Set before the privacy check, so the pay app id is available even when initSdk is
        // skipped.
        WxPayConfig.setAppId(AppConfig.weixinAppIdForPay);
        // On a fresh install the flag reads false, so nothing in initSdk runs until some caller
        // invokes it directly.
        if (isPrivacyPermitted()) {
            initSdk();
        }

        // Only the main process tracks activity lifecycles; other processes of the app skip the
        // tracker.
        if (BaseUtil.isMainProcess(this)) {
            registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        }
        AppMethodBeat.o(1646);
    }

    private static void initUmeng(Context context) {
        AppMethodBeat.i(1647);
        // Umeng gets the channel read from the APK, the phone device type and a null push secret,
        // and its logging is switched off right after.
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY",
                BaseDeviceUtil.getChannelInApk(context), UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setLogEnabled(false);
        AppMethodBeat.o(1647);
    }

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        AppMethodBeat.i(1648);
        super.attachBaseContext(base);
        // Installed right after super.attachBaseContext, before onCreate runs, so classes in
        // secondary dex files can be loaded by everything set up later.
        MultiDex.install(this);
        AppMethodBeat.o(1648);
    }

    public final void initSdk() {
        AppMethodBeat.i(1649);
        // The flag is written first, so if a later step throws, the next launch still calls
        // initSdk from onCreate and retries the whole sequence.
        SharedPreferencesUtil.getInstance(this).saveBoolean("privacy_permitted", true);
        OpenPlatform.initialize(this);
        initUmeng(this);
        if (BaseUtil.isMainProcess(this)) {
            // Each saved alarm action is restored in turn; null or empty entries are skipped
            // rather than passed to restoreAlarm.
            for (String action : AlarmScheduler.getAlarmActions(this)) {
                if (!TextUtils.isEmpty(action)) {
                    AlarmScheduler.restoreAlarm(this, action);
                }
            }
            // This whole block runs only in the main process, so secondary processes never restore
            // alarms, register the risk collectors, set up offline resources or run device
            // activation.
            initRiskData();
            initRiskVerify(this);
            initOfflineResources();
            OaidUtil.initOaid(this);
            DeviceActivator.activateIfNeeded(this);
        }
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        // Crash reporting is set up in every process, but uploading is enabled only when the
        // current process is the main one.
        strategy.setUploadProcess(BaseUtil.isMainProcess(this));
        strategy.setAppChannel(DeviceUtil.getChannelInApk(this));
        CrashReport.setIsDevelopmentDevice(this, false);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
        // A logged-in user is reported by account id, for example 42 becomes "42"; otherwise the
        // device id is used, through the overload that takes no context.
        if (AccountManager.isLoggedIn()) {
            CrashReport.setUserId(this, String.valueOf(AccountManager.getUserId()));
        } else {
            CrashReport.setUserId(DeviceUtil.getDeviceId(this));
        }
        // APM is started last, after crash reporting and, in the main process, the risk and
        // offline modules.
        ApmInitializer.init(this);
        AppMethodBeat.o(1649);
    }

    public final boolean isPrivacyPermitted() {
        AppMethodBeat.i(1650);
        // Defaults to false, so a missing preference counts as no consent.
        boolean permitted = SharedPreferencesUtil.getInstance(this).getBoolean("privacy_permitted", false);
        AppMethodBeat.o(1650);
        return permitted;
    }

    private static void initRiskVerify(Context context) {
        AppMethodBeat.i(1651);
        // Only environmentId 1 counts as online; every other value configures the risk module as
        // not online.
        boolean online = OpenConstants.environmentId == 1;
        RiskVerifyConfig config = new RiskVerifyConfig.Builder().setDebug(ConstantsOpenSdk.isDebug).setOnline(online)
                .setOkHttpClientProxy(new RiskVerifyConfig.IOkHttpClientProxy() {
                    @Override
                    public final OkHttpClient getOkHttpClient() {
                        AppMethodBeat.i(1385);
                        // A null free-flow service counts as not using free flow, so the normal
                        // client is returned; only an active free-flow session switches to the
                        // client without proxy.
                        if (FreeFlowServiceUtil.getFreeFlowService() != null && FreeFlowServiceUtil.getFreeFlowService().isUsingFreeFlow()) {
                            OkHttpClient okHttpClientNotProxy = BaseCall.getInstanse().getOkHttpClientNotProxy();
                            AppMethodBeat.o(1385);
                            return okHttpClientNotProxy;
                        }
                        OkHttpClient okHttpClient = BaseCall.getInstanse().getOkHttpClient();
                        AppMethodBeat.o(1385);
                        return okHttpClient;
                    }

                    @Override
                    public final void addRequestHead(Request.Builder requestBuilder) {
                        AppMethodBeat.i(1386);
                        // If adding the common headers throws XimalayaException, the trace is
                        // printed and the request goes out without them.
                        try {
                            CommonRequestM.getInstance().addHeader(requestBuilder);
                        } catch (XimalayaException e) {
                            e.printStackTrace();
                            AppMethodBeat.o(1386);
                            return;
                        }
                        AppMethodBeat.o(1386);
                    }
                }).setDeviceClientProxy(new RiskVerifyConfig.IDeviceClientProxy() {
                    @Override
                    public final String getDeviceId() {
                        AppMethodBeat.i(1005);
                        String deviceId = DeviceUtil.getDeviceId(context);
                        AppMethodBeat.o(1005);
                        return deviceId;
                    }

                    @Override
                    public final long getUserId() {
                        AppMethodBeat.i(1006);
                        // Logged-out users are reported as -1.
                        long userId = AccountManager.isLoggedIn() ? AccountManager.getUserId() : -1L;
                        AppMethodBeat.o(1006);
                        return userId;
                    }

                    @Override
                    public final String getCookie(String str) {
                        AppMethodBeat.i(1007);
                        try {
                            // A XimalayaException while building the cookie yields an empty string
                            // rather than null.
                            String cookieForH5 = CommonRequestM.getInstance().getCookieForH5(Uri.parse(str));
                            AppMethodBeat.o(1007);
                            return cookieForH5;
                        } catch (XimalayaException e) {
                            e.printStackTrace();
                            AppMethodBeat.o(1007);
                            return "";
                        }
                    }
                }).build();
        RiskVerifyManager.getInstance().init(context, config);
        AppMethodBeat.o(1651);
    }

    private void initRiskData() {
        AppMethodBeat.i(1652);
        // The collector receives two pieces: an HTTP proxy supplying client, headers, user agent,
        // cookie and server URL, and a callback supplying device, user, config and encoding data.
        RiskDataCollector.getInstance().init(new RiskDataConfig.Builder().setDebug(ConstantsOpenSdk.isDebug).setOkHttpClientProxy(new RiskDataConfig.OkHttpClientProxy() {
            @Override
            public final OkHttpClient getOkHttpClient(String str) {
                AppMethodBeat.i(708);
                // Same client choice as the risk-verify proxy: the client without proxy only while
                // free flow is in use.
                if (FreeFlowServiceUtil.getFreeFlowService() != null && FreeFlowServiceUtil.getFreeFlowService().isUsingFreeFlow()) {
                    OkHttpClient okHttpClientNotProxy = BaseCall.getInstanse().getOkHttpClientNotProxy();
                    AppMethodBeat.o(708);
                    return okHttpClientNotProxy;
                }
                OkHttpClient okHttpClient = BaseCall.getInstanse().getOkHttpClient();
                AppMethodBeat.o(708);
                return okHttpClient;
            }

            @Override
            public final void addRequestHead(Request.Builder requestBuilder) {
                AppMethodBeat.i(709);
                try {
                    CommonRequestM.getInstance().addHeader(requestBuilder);
                } catch (XimalayaException e) {
                    e.printStackTrace();
                    AppMethodBeat.o(709);
                    return;
                }
                AppMethodBeat.o(709);
            }

            @Override
            public final String getUserAgent() {
                AppMethodBeat.i(710);
                String userAgent = DeviceInfo.getUserAgent(MainApplication.getInstance());
                AppMethodBeat.o(710);
                return userAgent;
            }

            @Override
            public final String getCookie(String str) {
                AppMethodBeat.i(711);
                try {
                    String cookieForH5 = CommonRequestM.getInstance().getCookieForH5(Uri.parse(str));
                    AppMethodBeat.o(711);
                    return cookieForH5;
                } catch (Exception e) {
                    e.printStackTrace();
                    AppMethodBeat.o(711);
                    return "";
                }
            }

            @Override
            public final String getServerUrl() {
                AppMethodBeat.i(712);
                // UrlConfig.init runs on every call before the base URL is read; the path is
                // appended with no separator, so the base value alone decides whether a slash sits
                // between them.
                UrlConfig.init();
                String str = UrlConfig.getBaseUrl() + "api/v1/endata";
                AppMethodBeat.o(712);
                return str;
            }
        }).setRiskDataCallback(new RiskDataConfig.RiskDataCallback() {
            @Override
            public final String getXmDeviceId() {
                AppMethodBeat.i(953);
                String deviceId = DeviceUtil.getDeviceId(MainApplication.getInstance());
                AppMethodBeat.o(953);
                return deviceId;
            }

            @Override
            public final String getChannel() {
                AppMethodBeat.i(954);
                String channelInApk = DeviceUtil.getChannelInApk(MainApplication.getInstance());
                AppMethodBeat.o(954);
                return channelInApk;
            }

            @Override
            public final String getUserId() {
                AppMethodBeat.i(955);
                // Built by string concatenation, so a logged-out user gives "-1" and user 42 gives
                // "42".
                String str = "" + (AccountManager.isLoggedIn() ? AccountManager.getUserId() : -1L);
                AppMethodBeat.o(955);
                return str;
            }

            @Override
            public final int getConfig(String str, int defaultValue) {
                AppMethodBeat.i(956);
                // Reads an integer from the "android" group of ConfigureCenter, passing
                // defaultValue through for the lookup.
                int value = ConfigureCenter.getInstance().getInt("android", str, defaultValue);
                AppMethodBeat.o(956);
                return value;
            }

            @Override
            public final Map<String, String> getClickDatas() {
                AppMethodBeat.i(957);
                Map<String, String> stats = ClickEventCollector.getInstance().getStats();
                AppMethodBeat.o(957);
                return stats;
            }

            @Override
            public final String getImei() {
                AppMethodBeat.i(958);
                String imei = BaseDeviceUtil.getIMEI(MainApplication.getInstance());
                AppMethodBeat.o(958);
                return imei;
            }

            @Override
            public final String getInfoNative() {
                AppMethodBeat.i(959);
                // Native info is not collected on restricted devices, nor on the checked brands from API 29 on
                if (DeviceUtil.isRestricted() || ((DeviceBrandChecker.isOppo() || DeviceBrandChecker.isSamsung()) && Build.VERSION.SDK_INT >= 29)) {
                    Logger.log((Object) "MainActivity : dont collect");
                    AppMethodBeat.o(959);
                    return null;
                }
                MainApplication.getInstance();
                EncryptUtil util = EncryptUtil.getInstance();
                String nativeInfo;
                try {
                    // Access to the shared EncryptUtil is serialized by locking on the instance
                    // itself; any Throwable is rethrown to the collector after the matching o
                    // call.
                    synchronized (util) {
                        MainApplication.getInstance();
                        nativeInfo = util.vpFbWFnAyY(util.context);
                    }
                } catch (Throwable t) {
                    AppMethodBeat.o(959);
                    throw t;
                }
                AppMethodBeat.o(959);
                return nativeInfo;
            }

            @Override
            public final String encodeData(String str) {
                AppMethodBeat.i(960);
                // Null or empty input returns null without calling EncryptUtil.
                if (!TextUtils.isEmpty(str)) {
                    MainApplication.getInstance();
                    String encodeString = EncryptUtil.getInstance().encodeString(str);
                    AppMethodBeat.o(960);
                    return encodeString;
                }
                AppMethodBeat.o(960);
                return null;
            }

            @Override
            public final String decodeData(String str) {
                AppMethodBeat.i(961);
                // Mirrors encodeData: null or empty input returns null, anything else goes through
                // EncryptUtil.decodeString.
                if (!TextUtils.isEmpty(str)) {
                    MainApplication.getInstance();
                    String decodeString = EncryptUtil.getInstance().decodeString(str);
                    AppMethodBeat.o(961);
                    return decodeString;
                }
                AppMethodBeat.o(961);
                return null;
            }

            @Override
            public final boolean uploadData(String str) {
                // Always returns false for any input.
                return false;
            }

            @Override
            public final String getLocation() {
                // Always returns an empty string.
                return "";
            }

            @Override
            public final String getRc6Data(String str) {
                AppMethodBeat.i(962);
                // Null or empty input returns null before EncryptUtil is touched.
                if (TextUtils.isEmpty(str)) {
                    AppMethodBeat.o(962);
                    return null;
                }
                try {
                    MainApplication.getInstance();
                    EncryptUtil util = EncryptUtil.getInstance();
                    // The EncryptUtil result is URL-encoded as UTF-8; any Throwable, including one
                    // from encoding, is printed and turned into null.
                    String encodeRc6 = URLEncoder.encode(util.eraDEFMzvM(util.context, str), "UTF-8");
                    AppMethodBeat.o(962);
                    return encodeRc6;
                } catch (Throwable t) {
                    t.printStackTrace();
                    AppMethodBeat.o(962);
                    return null;
                }
            }
        }).build());
        // After each successful ConfigureCenter fetch the collector is told to update its config,
        // so values it reads through getConfig can change at runtime; fetch errors are ignored and
        // the current config stays.
        ConfigureCenter.getInstance().registerConfigFetchCallback(new IConfigureCenter.ConfigFetchCallback() {
            @Override
            public final void onUpdateSuccess() {
                AppMethodBeat.i(809);
                RiskDataCollector.getInstance().updateConfig();
                AppMethodBeat.o(809);
            }

            @Override
            public final void onRequestError() {
            }
        });
        AppMethodBeat.o(1652);
    }

    private void initOfflineResources() {
        AppMethodBeat.i(1653);
        OfflineResourceConfig.Builder builder = new OfflineResourceConfig.Builder(this, new OfflineHeaders());
        // The environment is fixed to ENVIRONMENT_ONLINE, which has no case of its own, so the
        // switch falls to default and picks HostConfig.ONLINE; only UAT and TEST map to their
        // matching hosts.
        Environment2 environment = Environment2.ENVIRONMENT_ONLINE;
        HostConfig hostConfig;
        switch (environment) {
            case ENVIRONMENT_UAT:
                hostConfig = HostConfig.UAT;
                break;
            case ENVIRONMENT_TEST:
                hostConfig = HostConfig.TEST;
                break;
            default:
                hostConfig = HostConfig.ONLINE;
                break;
        }
        builder.networkMode = hostConfig;
        // enabled takes the value of ConstantsOpenSdk.isDebug, so it is false whenever that flag
        // is false.
        builder.enabled = ConstantsOpenSdk.isDebug;
        // Requests, domain filtering and event reporting for offline resources go through these
        // three app classes.
        builder.connector = new HttpRequestHelper();
        builder.filter = new DomainChecker();
        builder.eventReporter = new XmLogSink();
        OfflineResourceAPI.init(builder.build());
        AppMethodBeat.o(1653);
    }
}
