/*
 * Serves components from an in-memory list, matching by exact id and returning the list as held.
 */
package com.ximalaya.ting.android.hybridview.cache.store;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.cache.ComponentRepository;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.List;

public final class MemoryComponentRepository implements ComponentRepository {
    private List<Component> components;

    @Override
    public final Component findComponent(String componentName) {
        AppMethodBeat.i(32457);
        try {
            if(TextUtils.isEmpty(componentName)) {
                AppMethodBeat.o(32457);
                return null;
            }
            if(components == null) {
                AppMethodBeat.o(32457);
                return null;
            }
            // Returns the first element whose id equals componentName, so later duplicates are
            // never reached. An empty name or a missing list gives null.
            for (Component component : components) {
                if (componentName.equals(component.id)) {
                    AppMethodBeat.o(32457);
                    return component;
                }
            }
        } catch (Exception ex) {
            // ignore
        }
        AppMethodBeat.o(32457);
        return null;
    }

    @Override
    public final List<Component> getComponents() {
        try {
            // Returns the held reference itself, so callers see the same list. Null when none is
            // set.
            return components;
        } catch (Exception e) {}
        return null;
    }

    @Override
    public final boolean addComponent(Component componentRecord) {
        // Nothing can be changed here: add and both remove methods report false and leave the list
        // untouched.
        return false;
    }

    @Override
    public final boolean removeComponent(Component componentRecord) {
        return false;
    }

    @Override
    public final boolean removeComponentByName(String componentName) {
        return false;
    }
}
