/*
 * Base for NetworkRequest implementations; getName() returns an empty string.
 */
package com.ss.android.socialbase.downloader.network;

public abstract class BaseNetworkRequest implements NetworkRequest {

    public String getName() {
        return "";
    }
}
