/*
 * Entry point for loading a hybrid page. It finds a component by id and starts an asynchronous
 * sync whose outcome reaches LoadCallback.onResult as a result code. load decides whether
 * HybridEnvironment must be initialized first. syncComponent then resolves the component from the
 * debug, installed and remote sources, in that order. ComponentLoader$3 reports each outcome back
 * through handler, which this class never assigns but which every main-thread post uses.
 */
package com.ximalaya.ting.android.hybridview.component;

import android.os.Handler;

import com.ximalaya.ting.android.hybridview.HybridEnvironment;
import com.ximalaya.ting.android.hybridview.cache.ComponentManager;
import com.ximalaya.ting.android.hybridview.assembler.ComponentExecutor;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class ComponentLoader {
    public ComponentManager componentStore;
    public Handler handler;

    public ComponentLoader() {
        AppMethodBeat.i(32245);
        this.componentStore = ComponentManager.SingletonHolder.getInstance();
        AppMethodBeat.o(32245);
    }

    /**
     * A registered debug component is synced directly. For any other id HybridEnvironment is
     * initialized first and the installed component (else the remote store's record) is synced.
     */
    public final void load(String componentId, String pageName, ComponentLoader.LoadCallback callback, Component oldComponent, CompPage oldPage) {
        AppMethodBeat.i(32246);
        if(ComponentManager.SingletonHolder.getInstance().getDebugComponent(componentId) != null) {
            this.syncComponent(componentId, pageName, callback, oldComponent, oldPage);
            AppMethodBeat.o(32246);
        } else {
            new Object() {};
            HybridEnvironment.getInstance().initService();
            this.syncComponent(componentId, pageName, callback, oldComponent, oldPage);
            AppMethodBeat.o(32246);
        }

    }

    /**
     * Order matters: a debug component shadows an installed one with the same id, and remoteCache
     * is consulted only when both lookups fail and it is not null.
     */
    private void syncComponent(String componentId, String pageName, ComponentLoader.LoadCallback callback, Component oldComponent, CompPage oldPage) {
        AppMethodBeat.i(32247);
        Component component = ComponentManager.SingletonHolder.getInstance().getDebugComponent(componentId);
        if (component == null) {
            component = ComponentManager.SingletonHolder.getInstance().getDbComponent(componentId);
        }
        if (component == null && componentStore.remoteCache != null) {
            component = componentStore.remoteCache.getComponent(componentId);
        }
        // Code 32 is reported when no debug, installed or remote component has the id.
        if(component == null) {
            // Delivered straight away on the caller's thread, unlike every result of a started
            // sync, which is posted through handler.
            callback.onResult((Component)null, (CompPage)null, 32);
            AppMethodBeat.o(32247);
            return;
        }

        // The old component and page travel with the sync callback so that a failed sync can fall
        // back to them.
        ComponentExecutor.getInstance().submitLoad(component, new ComponentLoader$3(this, callback, pageName, oldComponent, oldPage));
        AppMethodBeat.o(32247);
    }

    /**
     * Receives each outcome. In the paths shown, the component and page are null except with code
     * 1, or with 32768 when falling back to the old pair.
     */
    public interface LoadCallback {
        void onResult(Component component, CompPage page, int resultCode);
    }
}
