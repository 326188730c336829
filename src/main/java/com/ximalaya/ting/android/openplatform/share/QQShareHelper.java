/*
 * Static accessor that returns ShareExecutor's current Tencent UI listener, so an activity result
 * can be passed to the QQ SDK; it adds nothing of its own.
 */
package com.ximalaya.ting.android.openplatform.share;

import com.tencent.tauth.IUiListener;

/**
 * Hands the QQ SDK's UI listener of the running share to the activity result (MainActivity).
 */
public final class QQShareHelper {

    private QQShareHelper() {
    }

    public static IUiListener getUiListener() {
        return ShareExecutor.getTencentUiListener();
    }
}
