/*
 * getGlobal is declared to throw any Exception, so each caller must handle that failure before
 * building an upload.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

import okhttp3.OkHttpClient;

/**
 * What the log upload handlers ask of the app: the common fields sent with each upload and,
 * optionally, an OkHttp client to build the upload client from (null for a default one).
 */
public interface UploadConfig {
    Global getGlobal() throws Exception;

    OkHttpClient getOkHttpClient();
}
