/*
 * Shared base for the storage actions, supplying the host string that scopes every cache key they
 * read or write.
 */
package com.ximalaya.ting.android.hybridview.storage;

import android.net.Uri;

import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.PageJsAction;

/**
 * storage基础Action
 */
public class BaseStorageAction extends PageJsAction {

    /**
     * Picks the storage scope: the host part of an http or https URL, otherwise the component id,
     * or an empty string when there is no component; urlString must be non-null.
     */
    public static String resolveHost(Component component, String urlString) {
        String host = "";
        if (!urlString.startsWith("http://") && !urlString.startsWith("https://")) {
            if (component == null) {
                return host;
            } else {
                host = component.id;
            }
        } else {
            Uri uri = Uri.parse(urlString);
            host = uri.getHost();
        }
        return host;
    }
}
