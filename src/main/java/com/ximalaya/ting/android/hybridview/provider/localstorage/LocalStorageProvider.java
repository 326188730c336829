/*
 * Maps the four storage call names from the page to the action classes that handle them. The
 * static setListener hands its listener straight back and keeps no state.
 */
package com.ximalaya.ting.android.hybridview.provider.localstorage;

import com.ximalaya.ting.android.hybridview.IlifeCycleListener;
import com.ximalaya.ting.android.hybridview.provider.ActionProvider;

public class LocalStorageProvider extends ActionProvider {

    public LocalStorageProvider() {
        // Each name is the exact string the page must send; a name not added here has no storage
        // handler.
        addAction("setStorage", SetStorageAction.class);
        addAction("getStorage", GetStorageAction.class);
        addAction("removeStorage", RemoveStorageAction.class);
        addAction("clearStorage", ClearStorageAction.class);
    }

    // Returns the given listener unchanged.
    public static IlifeCycleListener setListener(LocalStorageProvider provider, IlifeCycleListener listener) {
        return listener;
    }
}
