/*
 * Keeps the code and the message in their own fields; getMessage returns the same text, and
 * neither can change after construction.
 */
package com.ximalaya.ting.android.opensdk.httputil;

/**
 * A request failure with the SDK's error code and message.
 */
public class XimalayaException extends Exception {

    private final int errorCode;
    private final String errorMessage;

    public XimalayaException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
