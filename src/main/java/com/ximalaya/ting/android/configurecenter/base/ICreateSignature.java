/*
 * CacheSettings takes the query from getRequestParams and adds ts and a signature that
 * createSignature makes over getCommonSignatureElement. It sends getRequestHeader as the request
 * headers.
 */
package com.ximalaya.ting.android.configurecenter.base;

import java.util.Map;

/**
 * Supplied by the app: signs the config center's requests and checks its replies, and gives the
 * headers, common parameters and logging the requests need.
 */
public interface ICreateSignature {
    String createSignature(Map<String, String> params);

    Map<String, String> getRequestHeader();

    Map<String, String> getCommonSignatureElement();

    Map<String, String> getRequestParams();

    void onLog(String module, String message, Map<String, Object> extras);
}
