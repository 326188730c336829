/*
 * Activates every component of a store through a ComponentDispatcher and folds the completions of
 * the individual components into one callback result. execute counts the store's components up
 * front and builds a dispatcher from the manager's context, the store, config and manager. It then
 * passes a listener that counts onComplete calls against that count.
 */
package com.ximalaya.ting.android.hybridview.cache.task;

import com.ximalaya.ting.android.hybridview.assembler.ComponentDispatcher;
import com.ximalaya.ting.android.hybridview.assembler.ComponentExecutor;
import com.ximalaya.ting.android.hybridview.assembler.SyncStatus;
import com.ximalaya.ting.android.hybridview.cache.CacheListener;
import com.ximalaya.ting.android.hybridview.cache.ComponentManager;
import com.ximalaya.ting.android.hybridview.cache.ComponentRepository;
import com.ximalaya.ting.android.hybridview.component.Component;

import java.util.List;

/**
 * Installs the components of a store (the presets) through ComponentDispatcher.activate, which
 * queues one PresetTask per component on the executor. The callback is told once, after every
 * component has completed: onSuccess if all installed, else onError.
 */
public final class ActivateTask {
    private final ComponentRepository store;
    private final ComponentExecutor downloader;
    private final ComponentRepository config;
    private final ComponentManager manager;

    public ActivateTask(ComponentRepository store, ComponentExecutor downloader,
            ComponentRepository config, ComponentManager manager) {
        this.store = store;
        this.downloader = downloader;
        this.config = config;
        this.manager = manager;
    }

    /**
     * @param componentId a component installed before the others, or null
     */
    public void execute(String componentId, final ComponentManager.OnActivateCallback callback) {
        List<Component> all = store.getAll();
        // The total is fixed here, before dispatching, and the listener compares its completion
        // count against this number.
        final int total = all == null ? 0 : all.size();
        // An empty or null list reports success at once, because no onComplete would ever arrive
        // to reach a count of zero.
        if (total == 0) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        ComponentDispatcher dispatcher = new ComponentDispatcher(manager.context, store, config, manager);
        dispatcher.activate(componentId, new CacheListener.Callback() {
            // These counters live in this one listener, so each execute call counts on its own.
            // The count has to match how many components the dispatcher completes, or the callback
            // never fires.
            private int done;
            private boolean failed;

            @Override
            public void onProgress(String id, int status, long bytes, long totalBytes) {
            }

            @Override
            public void onComplete(String id, boolean succeeded, SyncStatus syncStatus) {
                // Once set, failed stays set, so a single failure makes the final answer onError.
                // For example, with 3 components and the second failing, done runs 1, 2, 3 and
                // onError fires at 3.
                failed |= !succeeded;
                // done advances even when callback is null. Because the test is equality, only the
                // completion that reaches total fires; any later call does not fire again.
                if (++done == total && callback != null) {
                    if (failed) {
                        callback.onError();
                    } else {
                        callback.onSuccess();
                    }
                }
            }
        });
    }
}
