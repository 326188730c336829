/*
 * Bundle repository backed by ResourceStore, whose reads come from the inherited in-memory map.
 * The constructor loads every stored bundle into the map, and lookups never touch storage.
 * Removals and saves write to the store first and then update the map, so the two stay in step.
 */
package com.ximalaya.android.resource.offline.cache;

import android.content.Context;

import com.ximalaya.android.resource.offline.model.ResourceBundleInfo;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.List;

public final class PersistentBundleCache extends BundleCache {
    private Context context;
    private ResourceStore dao;

    public PersistentBundleCache(Context context) {
        AppMethodBeat.i(2027);
        this.context = context;
        this.dao = new ResourceStore(context);
        putBundles(this.dao.getAllBundles());
        AppMethodBeat.o(2027);
    }

    @Override
    public final ResourceBundleInfo findBundle(String bundleId) {
        AppMethodBeat.i(2029);
        // Gives null when no bundle has been stored yet, because the map only exists after the
        // first insert.
        ResourceBundleInfo resourceBundleInfo = this.bundles == null ? null : this.bundles.get(bundleId);
        AppMethodBeat.o(2029);
        return resourceBundleInfo;
    }

    @Override
    public final List<ResourceBundleInfo> getAllBundles() {
        AppMethodBeat.i(2028);
        List<ResourceBundleInfo> bundles = getBundles();
        if (bundles == null || bundles.isEmpty()) {
            AppMethodBeat.o(2028);
            return null;
        }
        AppMethodBeat.o(2028);
        return bundles;
    }

    @Override
    public final void removeBundle(String bundleId) {
        AppMethodBeat.i(2030);
        // A hit here means the map exists, so the removal below cannot meet a null map; an unknown
        // bundleId changes nothing.
        ResourceBundleInfo bundle = findBundle(bundleId);
        if (bundle != null) {
            this.dao.deleteBundle(bundle);
            this.bundles.remove(bundleId);
        }
        AppMethodBeat.o(2030);
    }

    @Override
    public final void saveBundles(List<ResourceBundleInfo> list) {
    }

    @Override
    public final boolean saveBundle(ResourceBundleInfo resourceBundleInfo) {
        AppMethodBeat.i(2031);
        this.dao.saveBundle(resourceBundleInfo);
        putBundle(resourceBundleInfo);
        AppMethodBeat.o(2031);
        return false;
    }
}
