// Stand-in for the QQ SDK's image-preparation handler (the QQ SDK is not on Maven Central): a
// message's what and obj (the local paths) go to the callback on the handler's looper.
package com.tencent.connect.c;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.tencent.open.d.d;

import java.util.ArrayList;

public class c$3 extends Handler {
    final d callback;

    public c$3(Looper looper, d callback) {
        super(looper);
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        callback.a(msg.what, (ArrayList<String>) msg.obj);
    }
}
