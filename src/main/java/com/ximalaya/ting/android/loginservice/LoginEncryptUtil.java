/*
 * Exposes three native methods of the loginencrypt library through one shared instance. The
 * library is loaded once, in the static initializer, when the class is first used.
 */
package com.ximalaya.ting.android.loginservice;

import android.content.Context;

import java.util.Map;

/**
 * The login service's signing and enciphering, done by its native library: the request signature
 * over the parameters, the public-key encipherment of accounts and passwords, and the signature of
 * the authorization hand-over.
 */
public class LoginEncryptUtil {
    private static final LoginEncryptUtil INSTANCE = new LoginEncryptUtil();

    static {
        // A missing library is only printed here, so the class still loads and the failure
        // surfaces as an UnsatisfiedLinkError on the first native call.
        try {
            System.loadLibrary("loginencrypt");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    private LoginEncryptUtil() {
    }

    public static LoginEncryptUtil getInstance() {
        return INSTANCE;
    }

    /** Signature over the request parameters; isTest picks the test environment's key. */
    public native String createLoginParamSign(Context context, boolean isTest, Map<String, String> params);

    /** The content enciphered with the passport's public key. */
    public native String encryptByPublicKeyNative(String content);

    /** Signature over the authorization parameters handed to the authorizing app. */
    public native String getSignatureNative(Context context, Map<String, String> params);
}
