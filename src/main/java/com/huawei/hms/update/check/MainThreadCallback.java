/*
 * Relays update listener events to the Android main thread. Each event is posted to the main
 * looper as a runnable holding its arguments, and the method returns at once, so the delegate's
 * worker thread never waits on the listener.
 */
package com.huawei.hms.update.check;

import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.update.check.api.UpdateCallback;
import com.huawei.hms.update.check.api.UpdateListener;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;

final class MainThreadCallback implements UpdateListener {
    /**
     * callback 回调函数类
     */
    final UpdateListener callback;

    MainThreadCallback(UpdateListener callback) {
        this.callback = callback;
    }

    @Override
    public final void onCheckResult(int rstCode, UpdateCallback result) {
        AppMethodBeat.i(28858);
        // A new Handler is built on each call; because it is bound to the main looper, it can be
        // built from any thread.
        new Handler(Looper.getMainLooper()).post(new CheckTaskRunnable(this, rstCode, result));
        AppMethodBeat.o(28858);
    }

    @Override
    public final void onFileReady(int version, int startPos, int endPos, File apkFile) {
        AppMethodBeat.i(28859);
        new Handler(Looper.getMainLooper()).post(new FileTaskRunnable(this, version, startPos, endPos, apkFile));
        AppMethodBeat.o(28859);
    }
}
