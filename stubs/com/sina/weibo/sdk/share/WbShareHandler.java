// Stand-in for the Weibo SDK 4.x share handler (not on Maven Central). The Weibo app is a host
// that is absent: shareMessage answers the sharing activity (when it is a WbShareCallback) with a
// failure when the app is not installed, else with a cancel. doResultIntent reads an activity
// result whose "_weibo_resp_errcode" is 0 success, 1 cancel, anything else failure.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = WbSdk.getAuthInfo() != null;
        return registered;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!(activity instanceof WbShareCallback)) {
            return;
        }
        WbShareCallback callback = (WbShareCallback) activity;
        if (!registered || message == null || !WbSdk.isWbInstall(activity)) {
            callback.onWbShareFail();
        } else {
            callback.onWbShareCancel();
        }
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null || callback == null || !data.hasExtra("_weibo_resp_errcode")) {
            return;
        }
        int code = data.getIntExtra("_weibo_resp_errcode", -1);
        if (code == 0) {
            callback.onWbShareSuccess();
        } else if (code == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
