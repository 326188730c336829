/*
 * Registers JS SDK providers and actions with the ProviderManager singleton under names prefixed
 * with oxm_, the prefix that getSdkName strips again.
 */
package com.ximalaya.ting.android.hybridview.provider;

import android.app.Application;

import lib.hybrid.base.core.bridge.HybridObject;

import com.ximalaya.ting.android.hybridview.provider.common.JsSdkCommonProvider;

public class JsSdkInitProviderOrActions implements HybridObject {

    /**
     * ProviderManager.init must have run first, since instance() returns null until then.
     */
    public JsSdkInitProviderOrActions(Application app) {
        addProvider("common", JsSdkCommonProvider.class);
    }

    public static void addProvider(String name, BaseJsSdkProvider provider) {
        String providerName = "oxm_" + name;
        ProviderManager.instance().setProvider(providerName, provider);
    }

    public static void addProvider(String name, Class<? extends BaseJsSdkProvider> provider) {
        String providerName = "oxm_" + name;
        ProviderManager.instance().setProvider(providerName, provider);
    }

    /**
     * The first argument becomes the provider name after prefixing, and the second is the action
     * name.
     */
    public static void addAction(String actionName, String name, BaseJsSdkAction action) {
        String providerName = "oxm_" + actionName;
        ProviderManager.instance().setAction(providerName, name, action);
    }
}
