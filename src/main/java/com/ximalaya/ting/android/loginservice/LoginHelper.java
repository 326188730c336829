/*
 * Forwards to LoginEncryptUtil's native public-key encipherment, so every caller shares its single
 * instance and loaded library.
 */
package com.ximalaya.ting.android.loginservice;

/**
 * Helpers of the login requests.
 */
public class LoginHelper {

    /** Enciphers an account, password or mobile with the passport's public key before sending. */
    public static String encryPsw(String content) {
        return LoginEncryptUtil.getInstance().encryptByPublicKeyNative(content);
    }
}
