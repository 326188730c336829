/*
 * AccountManager reads the new login-result key first, falls back to the old one, and logout
 * removes both.
 */
package com.ximalaya.ting.android.openplatform.config;

/**
 * Keys of the values the account layer keeps in shared preferences.
 */
public final class SpKeys {
    public static final String KEY_LOGIN_RESULT = "login_result";
    public static final String KEY_LOGIN_RESULT_NEW = "login_result_new";

    private SpKeys() {
    }
}
