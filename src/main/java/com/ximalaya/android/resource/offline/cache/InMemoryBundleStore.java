/*
 * Keeps bundle records in memory behind the BundleRepository interface. saveBundles replaces the
 * held list reference wholesale, findBundle scans that list by bundleName, and getAllBundles hands
 * the same list back. Saving a single bundle only reports false, and removing one does nothing.
 */
package com.ximalaya.android.resource.offline.cache;

import android.text.TextUtils;

import com.ximalaya.android.resource.offline.core.BundleRepository;
import com.ximalaya.android.resource.offline.model.ResourceBundleInfo;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.List;

public final class InMemoryBundleStore implements BundleRepository {
	private List<ResourceBundleInfo> bundles;

	@Override
	public final boolean saveBundle(ResourceBundleInfo info) {
		return false;
	}

	@Override
	public final void saveBundles(List<ResourceBundleInfo> bundles) {
		this.bundles = bundles;
	}

	@Override
	public final void removeBundle(String bundleId) {

	}

	@Override
	public final ResourceBundleInfo findBundle(String bundleName){
		AppMethodBeat.i(1968);
		// An empty name, or no saveBundles call yet, gives null; with duplicate names the first
		// match in list order wins.
		if(!TextUtils.isEmpty(bundleName) && bundles != null)
		{
			for(ResourceBundleInfo bundle : bundles)
			{
				if(bundleName.equals(bundle.bundleName)){
					AppMethodBeat.o(1968);
					return bundle;
				}
			}
		}
		AppMethodBeat.o(1968);
		return null;
	}

	@Override
	public final List<ResourceBundleInfo> getAllBundles() {
		return bundles;
	}
}
