// Stand-in for the Weibo SDK 4.x sign-in handler (not on Maven Central). The Weibo app is a host
// that is absent: authorize answers at once with a failure saying so when the app is not
// installed, and with a cancel when it is (nothing signs in). authorizeCallBack reads an activity
// result: RESULT_OK with "access_token" gives the token ("uid", "refresh_token", "expires_in" in
// seconds), RESULT_CANCELED a cancel, anything else a failure.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    private final Activity activity;
    private WbAuthListener listener;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        this.listener = listener;
        if (!WbSdk.isWbInstall(activity)) {
            listener.onFailure(new WbConnectErrorMessage("-1", "Weibo is not installed"));
        } else {
            listener.cancel();
        }
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        WbAuthListener current = listener;
        if (current == null) {
            return;
        }
        String token = data == null ? null : data.getStringExtra("access_token");
        if (resultCode == Activity.RESULT_OK && token != null) {
            long expiresIn = Long.parseLong(data.hasExtra("expires_in") ? data.getStringExtra("expires_in") : "0");
            current.onSuccess(new Oauth2AccessToken(data.getStringExtra("uid"), token,
                    data.getStringExtra("refresh_token"), System.currentTimeMillis() + expiresIn * 1000));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            current.cancel();
        } else {
            current.onFailure(new WbConnectErrorMessage(String.valueOf(resultCode), "authorization failed"));
        }
    }
}
