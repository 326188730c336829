// Stand-in for the QQ SDK entry point (the QQ SDK is not on Maven Central; no QQ app is on the
// host). onActivityResultData hands an activity result to the listener: a cancelled result goes
// to onCancel, a result carrying a non-zero "key_error_code" to onError, any other result to
// onComplete with the "key_response" text (or the extras) as a JSON object.
// createInstance gives the app's instance (field a: its sign-in state); b() tells whether a QQ
// session is signed in (never, as no QQ app answers); a(activity, scope, listener) signs in:
// the QQ app is a host that is absent, so the listener hears an error saying QQ is not installed,
// or a cancel when the package is there; a() signs out.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

public class Tencent {
    public final QQAuth a;

    private Tencent(String appId) {
        this.a = new QQAuth(new QQToken(appId));
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean b() {
        return a.isSessionValid();
    }

    public int a(Activity activity, String scope, IUiListener listener) {
        if (com.tencent.open.d.h.a(activity, "com.tencent.mobileqq") == null) {
            listener.onError(new UiError(-1, "QQ is not installed", null));
            return -1;
        }
        listener.onCancel();
        return 0;
    }

    public void a() {
        a.logout();
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
            return true;
        }
        Bundle extras = data == null ? null : data.getExtras();
        int errorCode = extras == null ? 0 : extras.getInt("key_error_code", 0);
        if (errorCode != 0) {
            listener.onError(new UiError(errorCode, extras.getString("key_error_msg"), extras.getString("key_error_detail")));
            return true;
        }
        JSONObject response = new JSONObject();
        try {
            String text = extras == null ? null : extras.getString("key_response");
            if (text != null) {
                response = new JSONObject(text);
            } else if (extras != null) {
                for (String key : extras.keySet()) {
                    response.put(key, String.valueOf(extras.get(key)));
                }
            }
        } catch (Exception e) {
            listener.onError(new UiError(-4, "response is not JSON", e.getMessage()));
            return true;
        }
        listener.onComplete(response);
        return true;
    }
}
