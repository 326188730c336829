/*
 * Value handed to AbLoginStrategy.ILoginListener.onFail and read only through getters; the
 * no-argument constructor leaves code 0 and message null.
 */
package com.ximalaya.ting.android.loginservice.base;

/**
 * Code and message of a failed login step.
 */
public class LoginFailMsg {
    private int errorCode;
    private String errorMsg;

    public LoginFailMsg() {
    }

    public LoginFailMsg(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
