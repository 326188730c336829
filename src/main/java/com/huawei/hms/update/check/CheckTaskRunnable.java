/*
 * Holds one check result, an index and an UpdateCallback, so that running this Runnable later
 * passes both to the dispatcher's callback.
 */
package com.huawei.hms.update.check;

import com.huawei.hms.update.check.api.UpdateCallback;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

/**
 * Hands a check result over to the dispatcher's callback.
 */
class CheckTaskRunnable implements Runnable {
    final int index;

    final UpdateCallback callback;

    final MainThreadCallback dispatcher;

    CheckTaskRunnable(MainThreadCallback dispatcher, int index, UpdateCallback callback) {
        this.dispatcher = dispatcher;
        this.index = index;
        this.callback = callback;
    }

    @Override
    public void run() {
        AppMethodBeat.i(28516);
        // The callback field is read when run executes, not at construction, so whatever callback
        // is set then gets the result.
        this.dispatcher.callback.onCheckResult(this.index, this.callback);
        AppMethodBeat.o(28516);
    }
}
