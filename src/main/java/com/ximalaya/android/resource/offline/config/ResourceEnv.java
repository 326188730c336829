/*
 * Holds process-wide settings for offline resource interception, filled from an
 * OfflineResourceConfig and read through static getters. init copies the config into a singleton
 * created on first use. It wraps the connector, filter and resource tag in delegates, so those
 * getters return non-null objects after init even when the config fields were null. The check URL,
 * database path and resource directory are rebuilt from hostConfig on each call. init must run
 * before getCheckUrl, getWebResourceDbPath or getOfflineResDir, because until then
 * connectionFactory and hostConfig are null; the other getters return null or false before init.
 */
package com.ximalaya.android.resource.offline.config;

import android.app.Application;

import com.ximalaya.android.resource.offline.BundleFilter;
import com.ximalaya.android.resource.offline.HttpConnector;
import com.ximalaya.android.resource.offline.OfflineResourceConfig;
import com.ximalaya.android.resource.offline.OfflineTag;
import com.ximalaya.android.resource.offline.RequestParams;
import com.ximalaya.android.resource.offline.utils.HostConfig;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * 提供前端拦截资源所需上下文
 */
public class ResourceEnv {

    private Application application;

    private HttpConnector connectionFactory;

    private OfflineTag offlineCache;

    /**
     * Stored as given, without a delegate, so it is null whenever the config's paramProcessor is.
     */
    private RequestParams checker;

    private BundleFilter filter;

    private HostConfig hostConfig;

    private boolean debug;

    private ResourceEnv() {
    }

    /**
     * Created on the first getInstance call. It is volatile so the double-checked locking below
     * publishes a fully constructed object to other threads.
     */
    private volatile static ResourceEnv instance;

    public static HttpConnector getConnectionFactory() {
        AppMethodBeat.i(2007);
        HttpConnector ret = getInstance().connectionFactory;
        AppMethodBeat.o(2007);
        return ret;
    }


    public static void init(OfflineResourceConfig config) {
        AppMethodBeat.i(2006);
        if (config == null) {
            NullPointerException throwable = new NullPointerException("ResourceEnv:init: config cannot be null");
            // Closes the AppMethodBeat bracket before the throw, matching the normal exit path.
            AppMethodBeat.o(2006);
            throw throwable;
        }

        // Calling init again replaces every field with values from the new config.
        getInstance().application = config.application;
        getInstance().offlineCache = new ResourceDelegate(config.resourceTag);
        getInstance().connectionFactory = new ConnectionDelegate(config.connector);
        getInstance().checker = config.paramProcessor;
        getInstance().hostConfig = config.networkMode;
        getInstance().debug = config.enabled;
        getInstance().filter = new FilterDelegate(config.filter);
        AppMethodBeat.o(2006);
    }


    public static OfflineTag getOfflineCache() {
        AppMethodBeat.i(2008);
        OfflineTag ret = getInstance().offlineCache;
        AppMethodBeat.o(2008);
        return ret;
    }

    public static RequestParams getChecker() {
        AppMethodBeat.i(2009);
        RequestParams ret = getInstance().checker;
        AppMethodBeat.o(2009);
        return ret;
    }

    public static BundleFilter getFilter() {
        AppMethodBeat.i(2010);
        BundleFilter filter = getInstance().filter;
        AppMethodBeat.o(2010);
        return filter;
    }

    public static Application getApplication() {
        AppMethodBeat.i(2011);
        Application ret = getInstance().application;
        AppMethodBeat.o(2011);
        return ret;
    }

    public static String getCheckUrl() {
        AppMethodBeat.i(2012);
        boolean isConnected = getInstance().connectionFactory.isConnected();
        // Uses getHostMcd when the connector reports connected and getHost otherwise, then appends
        // the fixed path. No separator is inserted, so any slash between host and path must
        // already end the host string.
        String ret = String.format("%s%s", isConnected ? getInstance().hostConfig.getHostMcd() : getInstance().hostConfig.getHost(), "dog-portal/check/resources");
        AppMethodBeat.o(2012);
        return ret;
    }

    public static String getWebResourceDbPath() {
        AppMethodBeat.i(2013);
        // The prefix is joined directly to the file name; for example, prefix "a_" gives
        // "a_web_resource_new.db". Different prefixes therefore keep separate database files.
        String ret = String.format("%s%s", getInstance().hostConfig.getPrefix(), "web_resource_new.db");
        AppMethodBeat.o(2013);
        return ret;
    }

    public static String getOfflineResDir() {
        AppMethodBeat.i(2014);
        // Same direct join as the database path, so each prefix gets its own resource directory
        // name.
        String ret = String.format("%s%s", getInstance().hostConfig.getPrefix(), "off_res");
        AppMethodBeat.o(2014);
        return ret;
    }

    public static boolean isDebug() {
        AppMethodBeat.i(2015);
        boolean debug = getInstance().debug;
        AppMethodBeat.o(2015);
        return debug;
    }

    private static ResourceEnv getInstance() {
        AppMethodBeat.i(2005);
        // The unlocked check avoids synchronizing on every getter call. The second check inside
        // the lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (ResourceEnv.class) {
                if (instance == null) {
                    instance = new ResourceEnv();
                }
            }
        }
        ResourceEnv ret = instance;
        AppMethodBeat.o(2005);
        return ret;
    }

}
