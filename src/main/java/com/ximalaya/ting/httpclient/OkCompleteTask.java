/*
 * Pairs an HttpCallback with a Dispatcher.OkCallback held as owner; running the task makes only
 * the AppMethodBeat entry and exit calls.
 */
package com.ximalaya.ting.httpclient;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

class OkCompleteTask implements Runnable {
    final HttpCallback callback;
    final Dispatcher.OkCallback owner;

    OkCompleteTask(Dispatcher.OkCallback okCallback, HttpCallback httpCallback) {
        this.owner = okCallback;
        this.callback = httpCallback;
    }

    public void run() {
        AppMethodBeat.i(6366);
        AppMethodBeat.o(6366);
    }
}
