/*
 * Wraps a BundleFilter supplied by the host, forwarding each accept decision to it. A null filter
 * is turned into one that accepts every URL.
 */
package com.ximalaya.android.resource.offline.config;

import com.ximalaya.android.resource.offline.BundleFilter;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class FilterDelegate implements BundleFilter {

    private BundleFilter delegate;

    public FilterDelegate(BundleFilter delegate) {
        this.delegate = delegate;
    }

    @Override
    public final boolean accept(String url) {
        AppMethodBeat.i(1957);
        // Defaults to true, so with no delegate every URL is eligible for interception.
        boolean ret = true;
        if (delegate != null) {
            ret = delegate.accept(url);
        }
        AppMethodBeat.o(1957);
        return ret;
    }
}
