/*
 * Carries an IOException, an HttpCallback and a Dispatcher.OkCallback owner; running it hands the
 * IOException to the callback's deliverError, which reaches the subclass's onError hook.
 */
package com.ximalaya.ting.httpclient;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.IOException;

class OkErrorTask implements Runnable {
    final IOException error;
    final HttpCallback callback;
    final Dispatcher.OkCallback owner;

    OkErrorTask(Dispatcher.OkCallback okCallback, HttpCallback httpCallback, IOException iOException) {
        this.owner = okCallback;
        this.callback = httpCallback;
        this.error = iOException;
    }

    public void run() {
        AppMethodBeat.i(6354);
        callback.deliverError(error);
        AppMethodBeat.o(6354);
    }
}
