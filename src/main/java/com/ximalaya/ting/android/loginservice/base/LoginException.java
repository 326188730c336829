/*
 * Checked exception thrown by IRequestData requests, carrying a numeric code beside the message so
 * callers can branch on it.
 */
package com.ximalaya.ting.android.loginservice.base;

/**
 * A request failure with the server's or transport's error code.
 */
public class LoginException extends Exception {
    private final int code;

    public LoginException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
