/*
 * Read-only repository that creates a fresh DebugComponent for each lookup and returns it only
 * when it has a config. Listing, saving and removing do nothing and report null or false.
 */
package com.ximalaya.ting.android.hybridview.cache.store;

import com.ximalaya.ting.android.hybridview.cache.ComponentRepository;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.component.DebugComponent;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.List;

/**
 * A debug store which builds a {@link DebugComponent} on every lookup and
 * never saves or removes anything.
 */
public final class DebugComponentStore implements ComponentRepository {

    /**
     * Returns the debug component only if it has a config.
     */
    @Override
    public final Component getComponent(String id) {
        AppMethodBeat.i(32283);
        try {
            // Nothing is cached, so each call constructs a new component. An error while building
            // it or checking its config is printed and treated as absent.
            DebugComponent component = new DebugComponent(id);
            if (component.hasConfig()) {
                AppMethodBeat.o(32283);
                return component;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(32283);
        return  null;
    }

    @Override
    public final List<Component> getAllComponents() {
        // Returns null rather than an empty list.
        return null;
    }

    @Override
    public final boolean saveComponent(Component component)
            throws ComponentSaveException {
        return false;
    }

    @Override
    public final boolean saveComponentQuietly(Component component) {
        return false;
    }

    @Override
    public final boolean removeComponent(String id) {
        return false;
    }
}
