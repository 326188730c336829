// Stand-in for the QQ SDK's image preparation (the QQ SDK is not on Maven Central): keeps the
// images that are local files and tells the handler 0 with them, or 1 when none is.
package com.tencent.connect.c;

import android.os.Handler;

import com.tencent.open.d.j;

import java.util.ArrayList;

public class c$4 implements Runnable {
    final ArrayList<String> urls;
    final Handler handler;

    public c$4(ArrayList<String> urls, Handler handler) {
        this.urls = urls;
        this.handler = handler;
    }

    @Override
    public void run() {
        ArrayList<String> local = new ArrayList<>();
        for (String url : urls) {
            if (j.h(url)) {
                local.add(url);
            }
        }
        handler.obtainMessage(local.isEmpty() ? 1 : 0, local.isEmpty() ? null : local).sendToTarget();
    }
}
