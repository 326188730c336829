/*
 * Callback contract a fetch consults per URL and range start: disk-cache permission, opening the
 * connection, and handling read bytes and errors.
 */
package com.ximalaya.ting.media.data;

import java.io.IOException;
import java.net.HttpURLConnection;

public interface FetchListener {
    boolean checkDiskCacheEnable(String url, long rangeStart);

    int onRead(byte[] bytes, int length, RequestBody request);

    HttpURLConnection onConnect(String url, long rangeStart) throws IOException;

    boolean onError(Exception e, RequestBody request);
}
