// Stand-in for Flutter's platform-view registry (the embedding is not served by any registry): keeps
// the factories by view type, and creates a view by type when the Dart side (the host) asks for one.
package io.flutter.plugin.platform;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class PlatformViewRegistryImpl implements PlatformViewRegistry {
    private final Context context;
    private final Map<String, PlatformViewFactory> factories = new HashMap<>();

    /**
     * Flutter's constructor takes no arguments; this one keeps the context for createView.
     */
    public PlatformViewRegistryImpl(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        if (factories.containsKey(viewTypeId)) {
            return false;
        }
        factories.put(viewTypeId, factory);
        return true;
    }

    /** Host side: creates view id of viewType through its factory, with the Dart side's args. */
    public PlatformView createView(String viewType, int id, Object args) {
        PlatformViewFactory factory = factories.get(viewType);
        if (factory == null) {
            throw new IllegalStateException("Trying to create a platform view of unregistered type: " + viewType);
        }
        return factory.create(context, id, args);
    }
}
