/*
 * Sets up the SDK for the host app through a single call to initialize, which stores the
 * Application in static state and registers the activity tracker that backs getCurrentActivity. It
 * then runs a fixed sequence: config, login, DNS cache, service routes, channel lookup,
 * encryption, hybrid web views, tracing and push. Hybrid setup is skipped in the player process,
 * while player, lock screen, statistics and ConfigHelper setup run only in the main process. Push
 * parameters and the receiver factory are supplied before OpenSdkInitializer.initXmPush starts the
 * push manager near the end. Each traced block pairs AppMethodBeat.i with an AppMethodBeat.o call
 * carrying the same id on every exit path.
 */
package com.ximalaya.ting.android.openplatform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.walle.g;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.ximalaya.ting.android.downloadservice.base.IDownloadService;
import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.hybridview.BridgeDebug;
import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.hybridview.HybridEnvironment;
import com.ximalaya.ting.android.hybridview.HybridEnvironment2;
import com.ximalaya.ting.android.hybridview.UrlHostExtractor;
import com.ximalaya.ting.android.hybridview.Verifiable;
import com.ximalaya.ting.android.hybridview.jsapi.ProviderRegistry;
import com.ximalaya.ting.android.loginservice.LoginService;
import com.ximalaya.ting.android.loginservice.base.IRequestData;
import com.ximalaya.ting.android.loginservice.base.LoginException;
import com.ximalaya.ting.android.openplatform.config.AppConfig;
import com.ximalaya.ting.android.openplatform.config.LoginRegister;
import com.ximalaya.ting.android.openplatform.config.OpenConstants;
import com.ximalaya.ting.android.openplatform.b.ConfigHelper;
import com.ximalaya.ting.android.openplatform.jssdk.InitProviderOrActions;
import com.ximalaya.ting.android.openplatform.jssdk.InitSdkProviderOrActions;
import com.ximalaya.ting.android.openplatform.jssdk.JsSdkNetworkAdapter;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.openplatform.manager.account.AccountService;
import com.ximalaya.ting.android.openplatform.manager.account.AccountServiceImpl;
import com.ximalaya.ting.android.openplatform.manager.account.AccountUtils;
import com.ximalaya.ting.android.openplatform.manager.download.DownloadServiceImpl;
import com.ximalaya.ting.android.openplatform.manager.storage.DownloadPathManager;
import com.ximalaya.ting.android.openplatform.manager.pay.PayProvider;
import com.ximalaya.ting.android.openplatform.manager.pay.PayProviderImpl;
import com.ximalaya.ting.android.openplatform.manager.c.DownloadManager;
import com.ximalaya.ting.android.openplatform.manager.c.DownloadTaskListener;
import com.ximalaya.ting.android.openplatform.player.LockScreenPlayerManager;
import com.ximalaya.ting.android.openplatform.player.PlayerProcessSetup;
import com.ximalaya.ting.android.openplatform.push.PushMessageReceiver2;
import com.ximalaya.ting.android.openplatform.push.PushParamsSupplier;
import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.openplatform.share.OpenShareService;
import com.ximalaya.ting.android.openplatform.statistic.StatisticsUploaderFactory;
import com.ximalaya.ting.android.openplatform.trace.MermaidTraceConfig;
import com.ximalaya.ting.android.openplatform.util.DeviceUtil;
import com.ximalaya.ting.android.openplatform.util.NotificationUtil;
import com.ximalaya.ting.android.opensdk.constants.BaseConstants;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.appnotification.XmNotificationCreater;
import com.ximalaya.ting.android.opensdk.player.statistic.PlayStatisticsUploaderManager;
import com.ximalaya.ting.android.opensdk.util.BaseUtil;
import com.ximalaya.ting.android.pay.manager.PayActionManager;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.routeservice.service.pay.PayModule;
import com.ximalaya.ting.android.routeservice.service.share.ShareService;
import com.ximalaya.ting.android.xmpushservice.IPushMessageReceiverFactory;
import com.ximalaya.ting.android.xmpushservice.IXmPushReceiver;
import com.ximalaya.ting.android.xmpushservice.XmPushInitConfig;
import com.ximalaya.ting.android.xmpushservice.XmPushManager;
import com.ximalaya.ting.android.xmtrace.TraceConfig;
import com.ximalaya.ting.android.xmtrace.XmTraceApi;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;
import com.ximalaya.ting.android.xmutil.BaseDeviceUtil;
import com.ximalaya.ting.android.xmutil.ChannelProvider;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 开放平台sdk初始化类
 */
public final class OpenPlatform {

    /**
     * Set only by initialize, so getApplication returns null until initialize has run.
     */
    private static Application application;
    /**
     * The single tracker instance that initialize registers for activity lifecycle callbacks.
     */
    private static ActivityTracker activityCallbacks = new ActivityTracker();
    /**
     * Held weakly so the tracked activity can still be garbage-collected; it stays null until the
     * first activity is created or resumed.
     */
    private static WeakReference<Activity> activityRef;

    public static void initialize(final Application app) {
        AppMethodBeat.i(40286);
        application = app;
        // Registered first so activities created while the rest of setup runs are already tracked.
        app.registerActivityLifecycleCallbacks(activityCallbacks);
        // Must come before the push config below, which reads the Xiaomi ids and OPPO keys from
        // AppConfig.
        AppConfig.init(app);

        LoginRegister.initLoginSdk();
        //初始化dns cache
        com.sina.util.dnscache.DnsCache.init(app, "sleep", "8", new com.sina.util.dnscache.DnsCache.ConfigProvider() {
            @Override
            public String getCookie() {
                AppMethodBeat.i(40929);
                String baseCommonCookie = "";
                try {
                    // If building the cookie throws a XimalayaException, the error is printed and
                    // the empty default is returned instead of propagating.
                    baseCommonCookie = CommonRequestM.getInstance().getCommonCookie(-1);
                } catch (XimalayaException e) {
                    e.printStackTrace();
                }
                AppMethodBeat.o(40929);
                return baseCommonCookie;
            }
        });

        // The context is assigned before any service is registered, so registered implementations
        // can rely on it.
        ServiceManager.Holder.getInstance().context = app;
        // Each register call maps an interface to the class that ServiceManager provides for it.
        ServiceManager.Holder.getInstance().register(IDownloadService.class, DownloadServiceImpl.class);
        ServiceManager.Holder.getInstance().register(OpenShareService.class, OpenShareService.class);
        ServiceManager.Holder.getInstance().register(AccountService.class, AccountServiceImpl.class);
        ServiceManager.Holder.getInstance().register(PayModule.class, PayActionManager.class);
        ServiceManager.Holder.getInstance().register(PayProvider.class, PayProviderImpl.class);
        ServiceManager.Holder.getInstance().register(ShareService.class, DownloadPathManager.class);
        ServiceManager.Holder.getInstance().register(DownloadTaskListener.class, DownloadManager.class);

        //build apk channel
        Context applicationContext = app.getApplicationContext();
        // The channel is recomputed on every getChannel call; nothing here caches it.
        BaseDeviceUtil.setChannelProvider(new ChannelProvider() {
            @Override
            public String getChannel() {
                AppMethodBeat.i(40740);
                com.meituan.android.walle.b_2 info = null;
                String channel = null;
                try {
                    // An empty or null path skips the map lookup, leaving info null.
                    String apkPath = g.a(applicationContext);
                    if (!TextUtils.isEmpty(apkPath)) {
                        // A null map also leaves info null; otherwise the "channel" entry is taken
                        // out and the remaining entries are kept separately in info.
                        Map<String, String> maps = com.meituan.android.walle.c.a(new File(apkPath));
                        if (maps != null) {
                            channel = maps.get("channel");
                            maps.remove("channel");
                            info = new com.meituan.android.walle.b_2(channel, maps);
                        }
                    }
                    // When info could not be built, the literal "and-d3" is used; otherwise
                    // channel is taken from info.
                    channel = info == null ? "and-d3" : info.a;

                    if (channel != null) {
                        // Encoded so the value can go into URLs; if encoding throws, the unencoded
                        // value is returned.
                        channel = URLEncoder.encode(channel, "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                AppMethodBeat.o(40740);
                return channel;
            }
        });

        //初始化加密解密
        EncryptUtil.getInstance().init(app);
        // Both request methods pass the URL through AccountUtils.resolveLoginUrl and turn a
        // XimalayaException into a LoginException with the same code and message.
        LoginService.getInstance().init(app, new IRequestData() {
            @Override
            public String get(String url, Map<String, String> param) throws LoginException {
                AppMethodBeat.i(39645);
                String result;
                try {
                    result = CommonRequestM.baseGetSyncThrowXmErr(AccountUtils.resolveLoginUrl(url), param);
                } catch (XimalayaException e) {
                    LoginException loginException = new LoginException(e.getErrorCode(), e.getErrorMessage());
                    // Closes the trace bracket before throwing so the i/o pair stays balanced on
                    // the error path.
                    AppMethodBeat.o(39645);
                    throw loginException;
                }
                AppMethodBeat.o(39645);
                return result;
            }

            @Override
            public String postByJson(String url, Map<String, String> param) throws LoginException {
                AppMethodBeat.i(39646);
                String result;
                try {
                    result = CommonRequestM.basePostRequestParamsToJsonSync(AccountUtils.resolveLoginUrl(url), param);
                } catch (XimalayaException e) {
                    LoginException loginException = new LoginException(e.getErrorCode(), e.getErrorMessage());
                    // Same as in get: the bracket is closed before the LoginException leaves the
                    // method.
                    AppMethodBeat.o(39646);
                    throw loginException;
                }
                AppMethodBeat.o(39646);
                return result;
            }

            @Override
            public Context getContext() {
                return app;
            }
        });

        // The hybrid web view environment is only needed outside the player process.
        if (!BaseUtil.isPlayerProcess(app)) {
            //初始化混合sdk
            HybridEnv.setApplication(application);
            HybridEnv.enableDebug();
            // Caching is allowed only while OpenConstants.environmentId equals 1.
            HybridEnv.setCacheCondition(new HybridEnv.CacheCondition() {
                @Override
                public boolean check() {
                    return OpenConstants.environmentId == 1;
                }
            });
            String verName = "";
            String packName = app.getPackageName();

            try {
                PackageInfo packageInfo = app.getPackageManager().getPackageInfo(packName, 0);
                // On lookup failure the version falls back to empty, which later drops the version
                // segment from the app name.
                verName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e2) {
                e2.printStackTrace();
                verName = "";
            }

            if (!TextUtils.isEmpty(verName)) {
                String[] vers = verName.split("\\.");

                try {
                    if (vers.length >= 3) {
                        verName = vers[0] + "." + vers[1] + "." + vers[2];
                    }
                } catch (Exception e3) {
                }

                // The slash is added only for a non-empty version, so a missing version gives
                // "iting(main)/android_1/dk" with no empty segment.
                verName = "/" + verName;
            }
            // Gives e.g. "iting(main)/7.3.12/android_1/dk" when HybridEnv.isOnline() holds, or
            // ".../android_4/dk" otherwise.
            HybridEnv.setAppName("iting(main)" + verName + (HybridEnv.isOnline() ? "/android_1" : "/android_4") + "/dk");
            HybridEnvironment.init((Application) app.getApplicationContext(), InitProviderOrActions.class);
            // Hybrid pages treat the environment as satisfied only while an account is logged in.
            HybridEnvironment.setDelegate(new Verifiable() {
                @Override
                public boolean isSatisfied() {
                    return AccountManager.isLoggedIn();
                }
            });


            // A second hybrid environment is set up for the JS SDK, using its own provider set and
            // network adapter.
            HybridEnvironment2.InstanceHolder.getInstance().init(app, InitSdkProviderOrActions.class, new JsSdkNetworkAdapter());
            // Creates the shared registry only if none exists yet, so an existing instance is
            // kept.
            if (ProviderRegistry.instance == null) {
                ProviderRegistry.instance = new ProviderRegistry();
            }
            HybridEnvironment2.InstanceHolder.getInstance().bindTagParseEngine(new UrlHostExtractor());

            // Bridge debugging is on for every environment except release.
            BridgeDebug.debug = !Environment2.isReleaseEnvironment();
        }

        TraceConfig.TraceOptions options = new TraceConfig.TraceOptions(app, new MermaidTraceConfig(app));
        // Trace data is only enabled when ConstantsOpenSdk.isDebug is set; upload debugging
        // follows the same flag below.
        options
                .setDeviceId(DeviceUtil.getDeviceId(app))
                .setAppKey("168")
                .setEnable(ConstantsOpenSdk.isDebug)
                .setChannel("" + AccountManager.getUid())
                .setUserAgent(DeviceUtil.getChannelInApk(app))
                .setReadTimeout(0)
                .setConnectTimeout(2);
        TraceConfig traceConfig = new TraceConfig(options);
        XmTraceApi.getInstance().init(app, traceConfig);
        XmTraceApi.getInstance().setUploadDebug(ConstantsOpenSdk.isDebug);


        XmPushInitConfig config = new XmPushInitConfig();
        config.xiaomiAppId = AppConfig.getXiaomiAppId();
        config.xiaomiAppKey = AppConfig.getXiaomiAppKey();
        config.oppoAppKey = AppConfig.oppoPushAppKey;
        config.oppoAppSecret = AppConfig.oppoPushAppSecret;
        config.packageName = app.getPackageName();
        config.version = DeviceUtil.getVersionName(app);
        config.manufacturer = DeviceUtil.getManufacturer();
        config.deviceToken = DeviceUtil.getDeviceId(app);
        config.channel = DeviceUtil.getChannelInApk(app);
        // isOpenPush is filled from the notification setting only on API 19 and above; on older
        // devices it keeps the default of XmPushInitConfig.
        if (Build.VERSION.SDK_INT >= 19) {
            config.isOpenPush = NotificationUtil.areNotificationsEnabled(app);
        }
        // The uid is sent only for a logged-in account; otherwise the config leaves it unset.
        if (AccountManager.isLoggedIn()) {
            config.uid = AccountManager.getUid();
        }
        // Maps BaseConstants.environmentId to the push env type: 1 gives 1, 6 gives 3, and any
        // other id, e.g. 4, gives 2.
        config.envType = BaseConstants.environmentId == 1 ? 1 : (BaseConstants.environmentId == 6 ? 3 : 2);

        // 初始化推送
        XmPushManager.getInstance().setParams(config, new PushParamsSupplier(app));
        // Routes the Xiaomi push SDK log output to Log.d under the tag "OpenSdkInitialize"; tags
        // passed through setTag are ignored.
        Logger.setLogger(app, new LoggerInterface() {

            @Override
            public void setTag(String tag) {
            }

            @Override
            public void log(String content, Throwable t) {
                AppMethodBeat.i(40960);
                Log.d("OpenSdkInitialize", content, t);
                AppMethodBeat.o(40960);
            }

            @Override
            public void log(String content) {
                AppMethodBeat.i(40961);
                Log.d("OpenSdkInitialize", content);
                AppMethodBeat.o(40961);
            }
        });

        // The factory builds a new PushMessageReceiver2 on every call, so receivers are not
        // shared.
        XmPushManager.getInstance().registerPushMessageReceiverFactory(new IPushMessageReceiverFactory() {
            @Override
            public IXmPushReceiver newPushMessageReceiver() {
                AppMethodBeat.i(40353);
                PushMessageReceiver2 receiver = new PushMessageReceiver2();
                AppMethodBeat.o(40353);
                return receiver;
            }
        });
        XmPushManager.getInstance().registerReceiver(app);


        // Playback statistics upload is set up in the process the player service runs in: the
        // app's own, where XmPlayerManager starts XmPlayerService (startInProcess).
        if (BaseUtil.isMainProcess(app)) {
            // Runs before the statistics uploader is set up, all inside the main process.
            PlayerProcessSetup.init();
            PlayStatisticsUploaderManager.getInstance().init(app);
            StatisticsUploaderFactory factory = new StatisticsUploaderFactory();
            PlayStatisticsUploaderManager.getInstance().addUploaderFactory(factory);
            // Uploaders restored from storage are handled in the background after the factory is
            // registered, so restored items have a factory to use.
            PlayStatisticsUploaderManager.getInstance().restoreUploaderInBackground();
            XmNotificationCreater.mApkChannel = DeviceUtil.getChannelInApk(app);
        }

        //放到主进程的模块
        if (BaseUtil.isMainProcess(app)) {
            // The in-app initialization flag is cleared before init(true) runs on the same manager
            // instance.
            XmPlayerManager.getInstance(app).setIfInAppInitialization(false);
            XmPlayerManager.getInstance(app).init(true);
            // The lock screen manager is given the same XmPlayerManager instance that was just
            // initialized.
            LockScreenPlayerManager.getInstance().init(app, XmPlayerManager.getInstance(app));

            ConfigHelper.init2(application);
        }
        // Runs in every process; initXmPush returns early if push is already initialized.
        OpenSdkInitializer.initXmPush(app);
        // Reapplies the current environment through its setter at the very end of setup.
        Environment2.setEnvironment(Environment2.getEnvironment());
        AppMethodBeat.o(40286);
    }

    public static Application getApplication() {
        return application;
    }

    /**
     * Returns null before any activity was tracked or once the tracked one has been collected;
     * destroyed activities are not cleared, so the result can be one that has already finished.
     */
    public static Activity getCurrentActivity() {
        AppMethodBeat.i(40287);
        Activity activity = activityRef != null ? activityRef.get() : null;
        AppMethodBeat.o(40287);
        return activity;
    }

    /**
     * Only creation and resume update the reference, so it always points at the most recently
     * created or resumed activity; every other callback is a no-op.
     */
    public static final class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            AppMethodBeat.i(40415);
            activityRef = new WeakReference<>(activity);
            AppMethodBeat.o(40415);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            AppMethodBeat.i(40416);
            activityRef = new WeakReference<>(activity);
            AppMethodBeat.o(40416);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }
    }
}
