/*
 * Supplies the OkHttpClient that ConfigManager's requests use instead of a new default client.
 */
package com.ximalaya.ting.android.apm;

import okhttp3.OkHttpClient;

public interface ClientProvider {
    OkHttpClient getHttpClient();
}
