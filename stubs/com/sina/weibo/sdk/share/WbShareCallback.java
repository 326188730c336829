// Stand-in for the Weibo SDK 4.x share result listener (not on Maven Central).
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
