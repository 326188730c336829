/*
 * Wraps a response body in a Runnable; the thread that runs it passes the body to the callback's
 * deliverBody, which calls the onBody hook of the HttpCallback subclass.
 */
package com.ximalaya.ting.httpclient;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

class DeliverBodyTask implements Runnable {
    final Dispatcher dispatcher;
    final HttpCallback callback;
    final Object body;
    final int status;

    DeliverBodyTask(Dispatcher dispatcher, HttpCallback callback, int status, Object body) {
        this.dispatcher = dispatcher;
        this.callback = callback;
        this.status = status;
        this.body = body;
    }

    public void run() {
        AppMethodBeat.i(6304);
        callback.deliverBody(body);
        AppMethodBeat.o(6304);
    }
}
