/*
 * Holds an OfflineTag supplied by the host, possibly null, inside an object that itself implements
 * OfflineTag.
 */
package com.ximalaya.android.resource.offline.config;

import com.ximalaya.android.resource.offline.OfflineTag;

public final class ResourceDelegate implements OfflineTag {

    private OfflineTag delegate;

    public ResourceDelegate(OfflineTag delegate) {
        this.delegate = delegate;
    }
}
