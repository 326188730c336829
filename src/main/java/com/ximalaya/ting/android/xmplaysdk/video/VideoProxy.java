/*
 * One-time static setup of the proxy: it keeps the application context, app key and connection
 * factory, and installs a ProxyConfig with its caching rules into the ProxyManager singleton.
 */
package com.ximalaya.ting.android.xmplaysdk.video;

import android.content.Context;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Arrays;
import java.util.HashSet;

import tv.danmaku.ijk.media.player.Constants;

/**
 * Main API
 */
public final class VideoProxy {
    public static Context appContext;
    public static String appKey;
    private static boolean initialized;

    private static ConnectionFactory connectionFactory;

    public static ConnectionFactory getConnectionFactory() {
        return connectionFactory;
    }

    /**
     * Init the static utility class.
     */
    public static void init(Context context, String appKey, ConnectionFactory connectionFactory, boolean isDebug) {
        AppMethodBeat.i(41273);
        // Later calls return at once, so arguments passed after the first call are ignored.
        if (initialized) {
            AppMethodBeat.o(41273);
            return;
        }
        appContext = context.getApplicationContext();
        // The builder keeps the context as passed, while appContext holds that context's
        // application context.
        ProxyConfig.Builder builder = new ProxyConfig.Builder(context);
        builder.enabled = true;
        String[] filters = new String[]{".flv", "rtmp://"};//没有得到支持的类型
        builder.blockedKeywords = new HashSet<>();
        builder.blockedKeywords.addAll(Arrays.asList(filters));
        // Sets 268,435,456 bytes of cache and 2,097,152 bytes of preload, overriding the builder
        // defaults.
        builder.cacheSize = 256 << 20;//256MB
        builder.preloadSize = 2 << 20;//2MB
        ProxyConfig config = new ProxyConfig(builder);
        // ProxyManager.getCacheDir reads config.context, so it depends on init having run.
        ProxyManager.Holder.instance.config = config;
        VideoProxy.appKey = appKey;
        VideoProxy.connectionFactory = connectionFactory;
        Constants.isDebug = isDebug;
        initialized = true;
        AppMethodBeat.o(41273);
    }
}
