/*
 * Runnable queued by AsyncUpdate for the two-argument request; it runs on the executor thread and
 * hands the delegate the main-thread listener along with the given result.
 */
package com.huawei.hms.update.check;

import com.huawei.hms.update.check.api.UpdateCallback;
import com.huawei.hms.update.check.api.UpdateListener;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

class UpdateResultTask implements Runnable {
    final AsyncUpdate outer;

    final UpdateListener callback;

    final UpdateCallback result;

    UpdateResultTask(AsyncUpdate outer, UpdateListener callback, UpdateCallback result) {
        this.outer = outer;
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        AppMethodBeat.i(28464);
        try {
            // The finally block keeps the closing call paired even if the delegate throws.
            outer.delegate.request(AsyncUpdate.wrapCallback(callback), result);
        } finally {
            AppMethodBeat.o(28464);
        }
    }
}
