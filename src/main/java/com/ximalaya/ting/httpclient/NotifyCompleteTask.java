/*
 * Packages a dispatcher and a callback as a Runnable; its run method consists only of the
 * AppMethodBeat entry and exit calls.
 */
package com.ximalaya.ting.httpclient;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

class NotifyCompleteTask implements Runnable {
    final Dispatcher dispatcher;
    final HttpCallback callback;

    NotifyCompleteTask(Dispatcher dispatcher, HttpCallback callback) {
        this.dispatcher = dispatcher;
        this.callback = callback;
    }

    public void run() {
        AppMethodBeat.i(6339);
        AppMethodBeat.o(6339);
    }
}
