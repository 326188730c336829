/*
 * Sync callback that ComponentLoader hands to ComponentExecutor.submitLoad. It carries the
 * caller's LoadCallback, the page name, and the component and page the caller already had. Each
 * event is turned into one of the ComponentLoader$3$N runnables and posted with
 * ThreadUtils.runOnMainThread through loader.handler, so onResult runs there. On success it checks
 * for the component and then the page, reporting code 256, 8 or 1. On failure, ComponentLoader$3$5
 * decides the code.
 */
package com.ximalaya.ting.android.hybridview.component;

import android.util.Log;

import com.ximalaya.ting.android.hybridview.cache.CacheListener;
import com.ximalaya.ting.android.hybridview.assembler.SyncStatus;
import com.ximalaya.ting.android.hybridview.util.ThreadUtils;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

final class ComponentLoader$3 implements CacheListener.Callback {
    final ComponentLoader loader;
    final ComponentLoader.LoadCallback callback;
    final String pageName;
    /**
     * May be null; ComponentLoader$3$5 falls back to this pair only when both are present and
     * still usable.
     */
    final Component component;
    final CompPage page;

    ComponentLoader$3(ComponentLoader loader, ComponentLoader.LoadCallback callback, String pageName, Component component, CompPage page) {
        this.loader = loader;
        this.callback = callback;
        this.pageName = pageName;
        this.component = component;
        this.page = page;
    }

    @Override
    public final void onProgress(String componentId, int progress, long loaded, long totalBytes) {
        AppMethodBeat.i(32210);
        Log.i("srcomp", "compId: " + componentId + " \u8fdb\u5ea6\u540c\u6b65: progress:" + progress + " totalBytes:" + totalBytes);
        // A code-2 result is posted for every progress event, so the callback can be invoked many
        // times before the final result arrives.
        ThreadUtils.runOnMainThread(new ComponentLoader$3$1(this, progress, loaded, totalBytes), loader.handler);
        AppMethodBeat.o(32210);
    }

    @Override
    public final void onComplete(String componentId, boolean result, SyncStatus syncStatus) {
        AppMethodBeat.i(32211);
        if(result) {
            // Reads the installed record only, so a sync that succeeded for a component not
            // written there is reported as 256.
            Component component = loader.componentStore.getDbComponent(componentId);
            if(component == null) {
                Log.i("srcomp", "\u540c\u6b65\u5b8c\u6210,\u8fd4\u56de\u6210\u529f\uff0c\u4f46\u672a\u627e\u5230\u7ec4\u4ef6\u5305");
                ThreadUtils.runOnMainThread(new ComponentLoader$3$2(this), loader.handler);
                AppMethodBeat.o(32211);
                return;
            }

            CompPage page = component.getPage(pageName);
            if(page == null) {
                Log.i("srcomp", "\u540c\u6b65\u5b8c\u6210,page \u4e22\u5931");
                ThreadUtils.runOnMainThread(new ComponentLoader$3$3(this), loader.handler);
                AppMethodBeat.o(32211);
                return;
            }

            Log.i("srcomp", "\u540c\u6b65\u5b8c\u6210,page \u6b63\u5e38");
            // Loading happens on the thread running onComplete, before the post, so the component
            // is already loaded when the callback sees code 1.
            loader.componentStore.loadComponent(componentId);
            ThreadUtils.runOnMainThread(new ComponentLoader$3$4(this, component, page), loader.handler);
        } else {
            // The failure path passes the SyncStatus on, because the result code is worked out
            // from its state on the main thread.
            ThreadUtils.runOnMainThread(new ComponentLoader$3$5(this, syncStatus), loader.handler);
        }

        AppMethodBeat.o(32211);
    }
}
