/*
 * Shared in-memory map for repository stores, keyed by component id and created on the first put.
 * Null components are skipped, and a repeated id replaces the earlier entry.
 */
package com.ximalaya.ting.android.hybridview.cache.store;

import com.ximalaya.ting.android.hybridview.cache.ComponentRepository;
import com.ximalaya.ting.android.hybridview.component.Component;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseComponentStore implements ComponentRepository {

    Map<String, Component> components;

    protected final void putComponent(Component component) {
        if (component == null) {
            return;
        }
        if (components == null) {
            components = new HashMap<>();
        }
        components.put(component.id, component);
    }

    /**
     * The list itself must not be null; any null elements in it are skipped.
     */
    protected final void putAllComponents(List<Component> list) {
        if (list.isEmpty()) {
            return;
        }
        for (Component comp : list) {
            putComponent(comp);
        }
    }
}
