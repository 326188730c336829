/*
 * Immutable pair of failure code and message. Both fields are final and set only in the
 * constructor, and they are exposed only through getters, so an instance cannot change after it is
 * built.
 */
package com.ximalaya.ting.android.shareservice.base;

/**
 * Why a share failed: the code the share code chose (1 bad input, 2 cancelled, 6 the target app's
 * failure, 99 target app not installed...) and a message for the user.
 */
public class ShareFailMsg {
    private final int errorCode;
    private final String errorMsg;

    public ShareFailMsg(int errorCode, String errorMsg) {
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
