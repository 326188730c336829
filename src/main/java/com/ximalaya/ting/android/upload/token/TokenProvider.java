/*
 * One call, getToken, returns the current token string; implementations choose its source.
 */
package com.ximalaya.ting.android.upload.token;

/**
 * Supplies the token an upload is authorised with.
 */
public interface TokenProvider {
    String getToken();
}
