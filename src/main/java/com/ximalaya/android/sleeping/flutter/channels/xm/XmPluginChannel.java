/*
 * Bundles the platform-side handlers that Flutter reaches under the channel name "xm". When the
 * dispatcher asks, it creates one fresh instance of each handler and passes it to register, and it
 * reports "xm" as the name for the whole set.
 */
package com.ximalaya.android.sleeping.flutter.channels.xm;

import com.ximalaya.android.sleeping.sleepreport.SleepReportChannel;
import com.ximalaya.android.sleeping.flutter.channels.MethodChannelDispatcher;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.DownloadPlugin;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.GlobalCountDownPlugin;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.ImagePlugin;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.AppInfoPlugin;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.EnvironmentPlugin;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.PayPlugin;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.ReportAnalyticsPlugin;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.RsaEncryptPlugin;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.SharePlugin;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.StoragePlugin;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.SystemInfoPlugin;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.SystemStatusPlugin;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.TrackPlugin;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.SleepChannelPlugin;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.account.LoginMethodChannelPlugin;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.request.RemoveCacheChannel;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.request.RequestChannel;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.EventLibraryPlugin;
import com.ximalaya.android.sleeping.flutter.channels.xm.plugins.WechatDebugPlugin;

import io.flutter.plugin.common.PluginRegistry;

/**
 * 平台相关的Flutter交互通道
 */
public final class XmPluginChannel extends MethodChannelDispatcher {

    /**
     * The registrar is passed straight to MethodChannelDispatcher, which keeps it and later gives
     * it to the handlers it dispatches to.
     */
    public XmPluginChannel(PluginRegistry.Registrar registrar) {
        super(registrar);
    }

    @Override
    public void registerChannels() {
        // Each call builds a new handler instance, so any state a handler holds (such as the
        // download task map) belongs to this dispatcher only. To add a platform feature, construct
        // its ChannelHandler here.
        register(new ReportAnalyticsPlugin());
        register(new SharePlugin());
        register(new LoginMethodChannelPlugin());
        register(new ImagePlugin());
        register(new PayPlugin());
        register(new DownloadPlugin());
        register(new EventLibraryPlugin());
        register(new StoragePlugin());
        register(new EnvironmentPlugin());
        register(new RequestChannel());
        register(new RemoveCacheChannel());
        register(new SystemStatusPlugin());
        register(new RsaEncryptPlugin());
        register(new AppInfoPlugin());
        register(new SleepChannelPlugin());
        register(new GlobalCountDownPlugin());
        register(new WechatDebugPlugin());
        register(new TrackPlugin());
        register(new SleepReportChannel());
        register(new SystemInfoPlugin());
    }

    @Override
    public String channelName() {
        // Every handler in registerChannels is grouped under this name; changing it changes the
        // name the Flutter side must use.
        return "xm";
    }

}
