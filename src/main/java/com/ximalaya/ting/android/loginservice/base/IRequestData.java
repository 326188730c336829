/*
 * Abstracts the network for the login code so it issues requests without its own HTTP client;
 * failures arrive as LoginException carrying a code.
 */
package com.ximalaya.ting.android.loginservice.base;

import android.content.Context;

import java.util.Map;

/**
 * The HTTP transport the app hands to LoginService: synchronous GET and JSON POST returning the
 * response body, and the context used for signing.
 */
public interface IRequestData {
    String get(String url, Map<String, String> params) throws LoginException;

    String postByJson(String url, Map<String, String> params) throws LoginException;

    Context getContext();
}
