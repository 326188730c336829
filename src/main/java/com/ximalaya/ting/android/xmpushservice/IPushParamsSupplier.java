/*
 * Lets the host app supply shared signature parameters and add common headers to push requests.
 */
package com.ximalaya.ting.android.xmpushservice;

import java.util.Map;

import okhttp3.Request;

public interface IPushParamsSupplier {
    Map<String, String> getSignatureCommonParams();

    Request.Builder addCommonHeader(Request.Builder builder, String url);
}
