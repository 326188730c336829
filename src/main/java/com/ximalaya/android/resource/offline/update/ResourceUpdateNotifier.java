/*
 * Holds one shared notifier that passes the outcome of a resource update to each waiting
 * UpdateListener and then forgets them. Each notify call snapshots and clears the listener set,
 * clears the updating flag, and only then runs the callbacks. A success also records the time.
 */
package com.ximalaya.android.resource.offline.update;

import com.ximalaya.android.resource.offline.model.ResourceBundleInfo;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ResourceUpdateNotifier {
    public long lastUpdateTime;
    public Set<UpdateListener> listeners;
    public volatile boolean updating;

    public static final class SingletonHolder {
        private static final ResourceUpdateNotifier instance;

        static {
            AppMethodBeat.i(2045);
            // The byte argument only selects the package-visible constructor, which lets the
            // holder reach the private one.
            instance = new ResourceUpdateNotifier((byte) 0);
            AppMethodBeat.o(2045);
        }

        public static ResourceUpdateNotifier getInstance() {
            return instance;
        }
    }

    private ResourceUpdateNotifier() {
        AppMethodBeat.i(1969);
        this.lastUpdateTime = 0;
        this.listeners = new HashSet();
        AppMethodBeat.o(1969);
    }

    ResourceUpdateNotifier(byte b) {
        this();
    }

    final void notifySuccess(List<ResourceBundleInfo> list) {
        AppMethodBeat.i(1971);
        this.lastUpdateTime = System.currentTimeMillis();
        // Copying before clearing lets a callback register a listener for the next update without
        // changing the set being looped over; clearing updating first means such a callback sees
        // no update in progress.
        List<UpdateListener> arrayList = new ArrayList(this.listeners);
        this.listeners.clear();
        this.updating = false;
        for (UpdateListener onUpdate : arrayList) {
            onUpdate.onUpdate(list);
        }
        AppMethodBeat.o(1971);
    }

    final void notifyFailure() {
        AppMethodBeat.i(1970);
        List<UpdateListener> arrayList = new ArrayList(this.listeners);
        this.listeners.clear();
        this.updating = false;
        for (UpdateListener onFailure : arrayList) {
            onFailure.onFailure();
        }
        AppMethodBeat.o(1970);
    }
}
