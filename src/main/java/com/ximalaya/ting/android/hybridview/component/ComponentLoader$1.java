/*
 * Handles the end of a component sync by reporting a ready page or else restarting the load. When
 * the sync succeeds, it looks up the installed component and its page. If the page file exists, it
 * loads the component and reports code 1 on the thread that called onComplete. Otherwise it calls
 * ComponentLoader.load again.
 */
package com.ximalaya.ting.android.hybridview.component;

import com.ximalaya.ting.android.hybridview.cache.CacheListener;
import com.ximalaya.ting.android.hybridview.assembler.SyncStatus;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class ComponentLoader$1 implements CacheListener.Callback {
    final ComponentLoader loader;
    final String pageName;
    final ComponentLoader.LoadCallback callback;

    public ComponentLoader$1(ComponentLoader loader, String pageName, ComponentLoader.LoadCallback callback) {
        this.loader = loader;
        this.pageName = pageName;
        this.callback = callback;
    }

    @Override
    public final void onProgress(String componentId, int progress, long loaded, long totalBytes) {
    }

    @Override
    public final void onComplete(String componentId, boolean result, SyncStatus syncStatus) {
        AppMethodBeat.i(32439);
        if(result) {
            Component component = this.loader.componentStore.getDbComponent(componentId);
            if(component != null) {
                CompPage page = component.getPage(this.pageName);
                if(page != null && page.fileExists()) {
                    this.loader.componentStore.loadComponent(componentId);
                    this.callback.onResult(component, page, 1);
                    AppMethodBeat.o(32439);
                    return;
                }
            }
        }

        // Reached on a failed sync, a missing installed component, or a missing page or page file.
        // The null old component and page leave the new load with nothing to fall back to if its
        // own sync fails.
        this.loader.load(componentId, this.pageName, this.callback, (Component)null, (CompPage)null);
        AppMethodBeat.o(32439);
    }
}
