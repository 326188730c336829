/*
 * Callback bound to a ComponentManager that accepts progress and completion notifications and does
 * nothing with either; the manager reference is kept but never read here.
 */
package com.ximalaya.ting.android.hybridview.cache;

import com.ximalaya.ting.android.hybridview.assembler.SyncStatus;

public final class ComponentManager$1 implements CacheListener.Callback {
    final ComponentManager manager;

    public ComponentManager$1(ComponentManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onProgress(String name, int progress, long loaded, long total) {
    }

    @Override
    public final void onComplete(String name, boolean succeeded,
            SyncStatus syncStatus) {
    }
}
