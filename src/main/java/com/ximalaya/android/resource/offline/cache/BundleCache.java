/*
 * Holds bundle records in memory, keyed by bundleId, for BundleRepository implementations.
 * Subclasses add records through putBundle or putBundles and read a copy through getBundles, and
 * the map is created on the first insert.
 */
package com.ximalaya.android.resource.offline.cache;

import com.ximalaya.android.resource.offline.core.BundleRepository;
import com.ximalaya.android.resource.offline.model.ResourceBundleInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BundleCache implements BundleRepository {
    public Map<String, ResourceBundleInfo> bundles;

    /**
     * Copies the values into a new list, so later changes to the map do not reach the caller.
     * Returns null, not an empty list, when nothing is stored.
     */
    protected final List<ResourceBundleInfo> getBundles() {
        if (this.bundles == null || this.bundles.isEmpty()) {
            return null;
        }
        try {
            return new ArrayList<>(this.bundles.values());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    protected final void putBundle(ResourceBundleInfo resourceBundleInfo) {
        if (resourceBundleInfo != null) {
            if (this.bundles == null) {
                this.bundles = new ConcurrentHashMap<>();
            }
            // A later record with the same bundleId replaces the earlier one.
            this.bundles.put(resourceBundleInfo.bundleId, resourceBundleInfo);
        }
    }

    protected final void putBundles(List<ResourceBundleInfo> list) {
        if (list != null && !list.isEmpty()) {
            for (ResourceBundleInfo bundle : list) {
                putBundle(bundle);
            }
        }
    }
}
