/*
 * Runnable queued by AsyncUpdate for the one-argument request; it calls the delegate on the
 * executor thread with the listener wrapped for the main thread.
 */
package com.huawei.hms.update.check;

import com.huawei.hms.update.check.api.UpdateListener;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

class UpdateTask implements Runnable {
    final AsyncUpdate outer;

    /**
     * callback 回调类
     */
    final UpdateListener callback;

    UpdateTask(AsyncUpdate outer, UpdateListener callback) {
        this.outer = outer;
        this.callback = callback;
    }

    @Override
    public void run() {
        AppMethodBeat.i(28762);
        try {
            outer.delegate.request(AsyncUpdate.wrapCallback(callback));
        } finally {
            AppMethodBeat.o(28762);
        }
    }
}
