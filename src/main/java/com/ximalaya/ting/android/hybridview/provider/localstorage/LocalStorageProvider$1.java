/*
 * Lifecycle listener that, when the page is destroyed, closes the shared StorageCache and passes
 * null to LocalStorageProvider.setListener for its provider.
 */
package com.ximalaya.ting.android.hybridview.provider.localstorage;

import lib.hybrid.bridge.core.web.cache.StorageCache;
import lib.hybrid.bridge.core.web.JsSdkContainer;

import com.ximalaya.ting.android.hybridview.IlifeCycleListener;

public class LocalStorageProvider$1 extends IlifeCycleListener.DefaultLifeCycleListener {
    public LocalStorageProvider provider;

    @Override
    public void onDestroy(JsSdkContainer pageContext) {
        StorageCache.getInstance().close();
        // setListener as written only returns its argument, so a null provider here causes no
        // error.
        LocalStorageProvider.setListener(provider, null);
    }
}
