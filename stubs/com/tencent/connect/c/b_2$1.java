// Stand-in for the QQ SDK's Qzone step after the images are prepared (the QQ SDK is not on Maven
// Central): puts the prepared local paths in the share's "imageLocalUrl" list, then hands the
// share to the QQ app, a host that is absent (see a_2.answer).
package com.tencent.connect.c;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.open.d.d;
import com.tencent.tauth.IUiListener;

import java.util.ArrayList;

public class b_2$1 implements d {
    final b_2 share;
    final IUiListener listener;
    final Bundle params;
    final Activity activity;

    public b_2$1(b_2 share, IUiListener listener, Bundle params, Activity activity) {
        this.share = share;
        this.listener = listener;
        this.params = params;
        this.activity = activity;
    }

    @Override
    public void a(int code, ArrayList<String> paths) {
        if (code == 0 && paths != null) {
            params.putStringArrayList("imageLocalUrl", paths);
        }
        a_2.answer(activity, listener);
    }
}
