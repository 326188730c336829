/*
 * Callback contract of a risk check: one method carries the token, the other a failure code with
 * its message.
 */
package com.ximalaya.ting.android.tool.risk;

/**
 * Outcome of a risk verification: the token (fdsOtp) to send with the guarded request, or the
 * failure code (1 request/parse failure, 2 the user left the check) and message.
 */
public interface IRiskVerifyCallback {
    void onSuccess(String fdsOtp);

    void onFail(int errCode, String errMsg);
}
