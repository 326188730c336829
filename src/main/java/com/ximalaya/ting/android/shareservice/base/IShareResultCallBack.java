/*
 * Receives success, or failure with a ShareFailMsg, for a single share.
 */
package com.ximalaya.ting.android.shareservice.base;

/**
 * The outcome of one share, reported by the share target.
 */
public interface IShareResultCallBack {
    void onShareSuccess();

    void onShareFail(ShareFailMsg failMsg);
}
