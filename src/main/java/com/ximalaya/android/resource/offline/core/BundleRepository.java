/*
 * Stores and looks up bundle records by id, with bulk save and full listing; BundleManager keeps
 * server query results in one.
 */
package com.ximalaya.android.resource.offline.core;

import com.ximalaya.android.resource.offline.model.ResourceBundleInfo;

import java.util.List;

public interface BundleRepository {

    void saveBundles(List<ResourceBundleInfo> bundles);

    boolean saveBundle(ResourceBundleInfo bundle);

    ResourceBundleInfo findBundle(String bundleId);

    void removeBundle(String bundleId);

    List<ResourceBundleInfo> getAllBundles();

}
