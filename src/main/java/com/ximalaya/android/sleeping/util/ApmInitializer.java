/*
 * Configures the XmApm monitoring library at application start. Device, account and build details
 * go into an ApmInitConfig, startup monitoring is registered along with two activity class names,
 * and XmApm receives an HTTP client provider and a log-upload configuration. The upload
 * configuration builds a fresh Global on each request, and sessionId, set at init, ties all
 * uploads from one process run together. VersionTracker must be initialized first, because the
 * startup type is read from it.
 */
package com.ximalaya.android.sleeping.util;

import android.app.Application;
import android.os.Build;

import com.ximalaya.ting.android.apm.ClientProvider;
import com.ximalaya.ting.android.apm.XmApm;
import com.ximalaya.ting.android.apm.data.ApmInitConfig;
import com.ximalaya.ting.android.apm.startup.NameList;
import com.ximalaya.ting.android.apm.startup.StartUpMonitor;
import com.ximalaya.ting.android.configurecenter.ConfigureCenter;
import com.ximalaya.ting.android.host.manager.login.model.LoginInfoModelNew;
import com.ximalaya.ting.android.openplatform.manager.account.AccountManager;
import com.ximalaya.ting.android.openplatform.manager.account.AccountService;
import com.ximalaya.ting.android.openplatform.util.DeviceUtil;
import com.ximalaya.ting.android.openplatform.util.VersionTracker;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.routeservice.ServiceManager;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.Global;
import com.ximalaya.ting.android.xmlogmanager.uploadlog.UploadConfig;
import com.ximalaya.ting.android.xmnetmonitor.core.NetworkInterceptor;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import okhttp3.OkHttpClient;

public final class ApmInitializer {
    /**
     * Empty until init runs; getGlobal reads it for every log upload.
     */
    private static String sessionId = "";

    public static void init(final Application application) {
        AppMethodBeat.i(880);
        VersionTracker.initVersionRecord(application);
        // The init time in milliseconds serves as the session id for this process run.
        sessionId = String.valueOf(System.currentTimeMillis());
        ApmInitConfig apmInitConfig = new ApmInitConfig();
        final String channelInApk = DeviceUtil.getChannelInApk(application);
        final String deviceId = DeviceUtil.getDeviceId(application);
        final String appVersion = DeviceUtil.getAppVersion(application);
        // The same app id is set again in getGlobal below, so the two values must be kept in step.
        apmInitConfig.appId = 168;
        apmInitConfig.version = appVersion;
        apmInitConfig.deviceId = deviceId;
        // uid is left at its default when no user is logged in at startup.
        if (AccountManager.isLoggedIn()) {
            apmInitConfig.uid = AccountManager.getUid();
        }
        apmInitConfig.deviceType = "android";
        apmInitConfig.channel = channelInApk;
        apmInitConfig.os = Build.VERSION.RELEASE;
        apmInitConfig.carrierOperator = DeviceUtil.getCarrierOperator(application);
        apmInitConfig.deviceName = Build.MODEL;
        apmInitConfig.manufacturer = DeviceUtil.getManufacturer();
        apmInitConfig.networkMode = DeviceUtil.getNetworkMode(application);
        // Release builds always report environment 1; only debug builds take it from
        // ConfigureCenter.
        apmInitConfig.env = !ConstantsOpenSdk.isDebug ? 1 : ConfigureCenter.getInstance().getEnvironment();
        apmInitConfig.isDebuggable = ConstantsOpenSdk.isDebug;
        StartUpMonitor.register();
        // Relies on initVersionRecord above having run, so first-install and version-change flags
        // are already known.
        StartUpMonitor.setStartType(VersionTracker.getFirstInstall(), VersionTracker.getVersionChanged());
        NameList.names.add("com.ximalaya.android.sleeping.PrivacyRequestActivity");
        NameList.names.add("com.ximalaya.android.sleeping.MainActivity");
        NetworkInterceptor.setLevel(NetworkInterceptor.Level.BODY);
        XmApm.getInstance().initWithXLog(application, ConstantsOpenSdk.isDebug, apmInitConfig, new ClientProvider() {
            @Override
            public final OkHttpClient getHttpClient() {
                AppMethodBeat.i(1403);
                OkHttpClient client = new OkHttpClient();
                AppMethodBeat.o(1403);
                return client;
            }
        }, new UploadConfig() {
            @Override
            public final Global getGlobal() throws Exception {
                AppMethodBeat.i(878);
                LoginInfoModelNew loginInfoModelNew = ServiceManager.Holder.getInstance().getService(AccountService.class).getLoginInfo();
                String uid = null;
                Global global = new Global();
                global.setChannel(channelInApk);
                global.setDeviceId(deviceId);
                global.setVersion(appVersion);
                global.setCarrierOperator(DeviceUtil.getCarrierOperator(application));
                global.setNetworkMode(DeviceUtil.getNetworkMode(application));
                if (loginInfoModelNew != null) {
                    uid = String.valueOf(loginInfoModelNew.getUid());
                }
                global.setUid(uid);
                global.setSessionId(ApmInitializer.sessionId);
                global.setAppId(168);
                global.setSendTime(System.currentTimeMillis());
                AppMethodBeat.o(878);
                return global;
            }

            @Override
            public final OkHttpClient getOkHttpClient() {
                AppMethodBeat.i(879);
                OkHttpClient client = new OkHttpClient();
                AppMethodBeat.o(879);
                return client;
            }
        });
        AppMethodBeat.o(880);
    }
}
