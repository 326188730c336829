// Stand-in for the QQ SDK's share to QQ friends (the QQ SDK is not on Maven Central). The QQ app
// is a host that is absent: a(activity, params, listener) answers with an error saying QQ is not
// installed, or with a cancel when the package is there (nothing is sent).
package com.tencent.connect.c;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.open.d.h;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class a_2 {
    final QQToken token;

    public a_2(QQToken token) {
        this.token = token;
    }

    public void a(Activity activity, Bundle params, IUiListener listener) {
        answer(activity, listener);
    }

    static void answer(Activity activity, IUiListener listener) {
        if (h.a(activity, "com.tencent.mobileqq") == null) {
            listener.onError(new UiError(-6, "QQ is not installed", null));
        } else {
            listener.onCancel();
        }
    }
}
