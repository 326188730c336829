/*
 * Process-wide registry of ActionProviders by name, holding either instances or classes that
 * getProvider builds on first request. Each instance stored through setProvider is also registered
 * with the host bridge when one is set. Order therefore matters: providers stored before
 * init(hostBridge) are not passed to the bridge afterwards.
 */
package com.ximalaya.ting.android.hybridview.provider;

import lib.hybrid.base.core.bridge.DefaultHostBridge;
import lib.hybrid.base.core.bridge.HybridObject;
import lib.hybrid.base.core.bridge.provider.HostBridge;

import java.util.HashMap;
import java.util.Set;

public class ProviderManager implements HybridObject {

    public static void init(HostBridge hostBridge) {
        init();
        // A second call replaces the bridge but keeps the existing instance and its providers.
        sInstance.hostBridge = hostBridge;
    }

    public static void init() {
        if (sInstance == null) {
            sInstance = new ProviderManager();
        }
    }

    public HostBridge hostBridge;
    public HashMap<String, ActionProvider> providers = new HashMap<String, ActionProvider>();
    public HashMap<String, Class<? extends ActionProvider>> providerClasses = new HashMap<String, Class<? extends ActionProvider>>();

    public ProviderManager() {

    }

    public static ProviderManager sInstance;

    public static ProviderManager instance() {
        // Returns null until init has been called.
        return sInstance;
    }

    public ActionProvider getProvider(String providerName) {
        ActionProvider provider = providers.get(providerName);
        if (provider == null) {
            try {
                Class<? extends ActionProvider> providerClass = providerClasses.get(providerName);
                if (providerClasses.containsKey(providerName)) {
                    provider = providerClass.newInstance();
                    provider.setProviderName(providerName);
                    setProvider(providerName, provider);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reads the map again, so a missing name or a failed construction yields null.
        return providers.get(providerName);
    }

    public void setProvider(String name, ActionProvider provider) {
        if (provider != null) {
            // The bridge is cast to DefaultHostBridge, so any other HostBridge type throws
            // ClassCastException here.
            if (hostBridge != null) {
                ((DefaultHostBridge) hostBridge).register(name, provider);
            }
            // Stores the object as given; its provider name is not set here, unlike the class path
            // in getProvider.
            providers.put(name, provider);
        }
    }

    public void setProvider(String name, Class<? extends ActionProvider> provider) {
        providerClasses.put(name, provider);
        // Removing the old instance makes the next getProvider build and register a new one from
        // this class.
        providers.remove(name);
    }

    public void setProvider(HashMap<String, ActionProvider> map) {
        if (map != null) {
            Set<String> keys = map.keySet();
            for (String key : keys) {
                if (key != null && map.get(key) != null) {
                    setProvider(key, map.get(key));
                }
            }
        }
    }

    /**
     * Null arguments are ignored. A missing provider is created as a BaseJsSdkProvider named like
     * one built from a class, so its actions keep the authorization check.
     */
    public void setAction(String providerName, String actionName, BaseJsSdkAction action) {
        if (providerName != null && actionName != null && action != null) {
            ActionProvider provider = getProvider(providerName);
            if (provider == null) {
                provider = new BaseJsSdkProvider() {
                };
                provider.setProviderName(providerName);
                setProvider(providerName, provider);
            }
            // The instance goes into the provider's instance map, so it wins over a class
            // registered for the same action until addAction with a class clears it.
            provider.setAction(actionName, action);
        }
    }
}
