/*
 * Accepts a URL only when it parses to a non-null host that InternalDomainCheck reports as
 * internal; null URLs, URLs without a host such as relative paths, and other hosts are rejected.
 */
package com.ximalaya.android.sleeping.offline;

import android.net.Uri;

import com.ximalaya.android.resource.offline.BundleFilter;
import com.ximalaya.ting.android.openplatform.jssdk.InternalDomainCheck;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 *  判断给定的 url 是否是内部域名。
 */
public final class DomainChecker implements BundleFilter {

    @Override
    public final boolean accept(String url) {
        AppMethodBeat.i(671);
        // Each exit path closes the AppMethodBeat bracket before returning.
        if (url != null) {
            Uri uri = Uri.parse(url);
            final String host = uri.getHost();
            if (host != null) {
                if (InternalDomainCheck.getInstance().isInternalDomain(host)) {
                    AppMethodBeat.o(671);
                    return true;
                }
            }
        }

        AppMethodBeat.o(671);
        return false;
    }
}
