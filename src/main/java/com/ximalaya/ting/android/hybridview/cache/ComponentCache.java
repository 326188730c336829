/*
 * Holds components in memory keyed by id, beside a set of weakly referenced HybridView observers.
 * ComponentManager creates the map lazily when it first loads a component, so lookups tolerate a
 * null map. When unregistering leaves no live observers, the held components are dropped.
 */
package com.ximalaya.ting.android.hybridview.cache;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridView;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * One of the {@link Component} caches, which stores component in memory.
 */
public final class ComponentCache {

    public HashSet<WeakReference<HybridView>> observers;
    public Map<String, Component> components;

    /**
     * Package-private, so instances are created inside this package, by ComponentManager.
     */
    ComponentCache() {
    }

    /**
     * Returns null for a null or empty id and before any component was stored; otherwise returns
     * whatever the map holds, which may also be null.
     */
    public final Component getComponent(String id) {
        AppMethodBeat.i(32467);
        if (TextUtils.isEmpty(id)) {
            AppMethodBeat.o(32467);
            return null;
        }
        if (components == null) {
            AppMethodBeat.o(32467);
            return null;
        }
        Component component = components.get(id);
        AppMethodBeat.o(32467);
        return component;
    }

    public final void unregister(HybridView webView) {
        AppMethodBeat.i(32468);
        // The observers set must already be assigned. Entries whose view has been collected are
        // pruned in the same pass as the given view.
        Iterator<WeakReference<HybridView>> iterator = observers.iterator();
        HybridView ob;
        while (iterator.hasNext()) {
            ob = iterator.next().get();
            if (ob == null || ob == webView) {
                iterator.remove();
            }
        }
        // Clears everything when the last observer is removed.
        if (observers.size() == 0) {
            if (components != null) {
                components.clear();
            }
        }
        AppMethodBeat.o(32468);
    }

}
