/*
 * Unchecked exception that carries an integer code alongside its message, read back through
 * getCode.
 */
package com.ximalaya.ting.android.xmlogmanager.uploadlog;

public final class UnsupportedCodeException extends UnsupportedOperationException {

    static final int ERR_UN_SUPPORT_CODE = 5;

    private int code;

    public UnsupportedCodeException(String message, int code) {
        super(message);
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
