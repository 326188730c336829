package com.ximalaya.ting.android.xmplaysdk.video;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Central Proxy Manager
 */
@SuppressWarnings("unused")
public final class ProxyManager {
    /**
     * The JVM initializes this holder once, on first access, without explicit locking.
     */
    public static final class Holder {
        public static final ProxyManager instance;

        static {
            AppMethodBeat.i(41132);
            instance = new ProxyManager();
            AppMethodBeat.o(41132);
        }
    }

    /**
     * Set by VideoProxy.init; getCacheDir reads it, so init must run first.
     */
    public ProxyConfig config;
    /**
     * Sets, so registering the same object twice keeps one entry and removing an absent one does
     * nothing.
     */
    private Set<CacheSwitchListener> cacheSwitchListeners;
    private Set<NetworkListener> networkListeners;
    private Set<Object> pendingObjects;
    private Set<Observer> observers;
    boolean mobileAllowed = false;

    public ProxyManager() {
        AppMethodBeat.i(41229);
        cacheSwitchListeners = new HashSet<>();
        networkListeners = new HashSet<>();
        pendingObjects = new HashSet<>();
        observers = new HashSet<>();
        AppMethodBeat.o(41229);
    }

    public final File getCacheDir() {
        AppMethodBeat.i(41230);
        File externalCache = config.context.getExternalCacheDir();
        // A "video" subdirectory of the external cache dir; the mkdirs result is ignored, so
        // callers cannot assume the directory exists.
        externalCache = new File(externalCache, "video");
        if (externalCache.exists() && externalCache.isDirectory()) {
            AppMethodBeat.o(41230);
            return externalCache;
        }
        // noinspection ResultOfMethodCallIgnored
        externalCache.mkdirs();
        AppMethodBeat.o(41230);
        return externalCache;
    }

    /**
     * Sets whether mobile networks are allowed and notifies the cache switch listeners.
     */
    public final synchronized void setMobileAllowed(boolean allowed) {
        AppMethodBeat.i(41231);
        this.mobileAllowed = allowed;
        // Listeners run on the calling thread while this monitor is held, so a listener that waits
        // on another thread calling into this manager will deadlock.
        for (CacheSwitchListener cacher : cacheSwitchListeners) {
            cacher.onCacheEnabledChanged(allowed);
        }
        AppMethodBeat.o(41231);
    }

    /**
     * Register a listener to cache enabled changes.
     */
    public final synchronized void addCacheSwitchListener(CacheSwitchListener listener) {
        AppMethodBeat.i(41232);
        cacheSwitchListeners.add(listener);
        AppMethodBeat.o(41232);
    }

    /**
     * Unregister a listener for cache enabled changes.
     */
    public final synchronized void removeCacheSwitchListener(CacheSwitchListener listener) {
        AppMethodBeat.i(41233);
        cacheSwitchListeners.remove(listener);
        AppMethodBeat.o(41233);
    }

    /**
     * Register a listener for network changes.
     */
    public final synchronized void addNetworkListener(NetworkListener listener) {
        AppMethodBeat.i(41234);
        networkListeners.add(listener);
        AppMethodBeat.o(41234);
    }

    /**
     * Unregister a listener for network changes.
     */
    public final synchronized void removeNetworkListener(NetworkListener listener) {
        AppMethodBeat.i(41235);
        networkListeners.remove(listener);
        AppMethodBeat.o(41235);
    }

    /**
     * Notify the network listeners.
     */
    public final synchronized void notifyNetworkAllowed() {
        AppMethodBeat.i(41236);
        // Also runs under the monitor, with the same limit as setMobileAllowed.
        for (NetworkListener listener : networkListeners) {
            listener.onRequestAllowMobileNetwork();
        }
        AppMethodBeat.o(41236);
    }

    public final void clearPending() {
        AppMethodBeat.i(41237);
        for (Object object : pendingObjects) {
        }
        AppMethodBeat.o(41237);
    }


    /**
     * Observers stay registered until removed; CacheDataSource removes itself in both close and
     * release.
     */
    public final synchronized void addObserver(Observer observer) {
        AppMethodBeat.i(41238);
        observers.add(observer);
        AppMethodBeat.o(41238);
    }

    public final synchronized void removeObserver(Observer observer) {
        AppMethodBeat.i(41239);
        observers.remove(observer);
        AppMethodBeat.o(41239);
    }

    /**
     * Listens for changes to network cache enabled settings.
     *
     */
    public interface CacheSwitchListener {

        /**
         * Called when cache enabled is changed.
         *
         * @param enabled If true, network caching is enabled.
         */
        void onCacheEnabledChanged(boolean enabled);
    }

    /**
     * Listens for requests to allow the mobile network.
     *
     */
    public interface NetworkListener {

        /**
         * Called when mobile network use is requested.
         */
        void onRequestAllowMobileNetwork();
    }

    /**
     * Marker for objects registered with the proxy.
     *
     */
    public interface Observer {
    }


}
