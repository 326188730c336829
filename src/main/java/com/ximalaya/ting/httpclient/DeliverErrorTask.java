/*
 * Carries an exception into a Runnable so the thread running it reports the failure through the
 * callback's deliverError, which calls the subclass's onError hook.
 */
package com.ximalaya.ting.httpclient;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

class DeliverErrorTask implements Runnable {
    final Dispatcher dispatcher;
    final HttpCallback callback;
    final Exception error;

    DeliverErrorTask(Dispatcher dispatcher, HttpCallback callback, Exception error) {
        this.dispatcher = dispatcher;
        this.callback = callback;
        this.error = error;
    }

    public void run() {
        AppMethodBeat.i(6281);
        callback.deliverError(error);
        AppMethodBeat.o(6281);
    }
}
