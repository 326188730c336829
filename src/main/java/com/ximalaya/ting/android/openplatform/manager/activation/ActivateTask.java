/*
 * Runs on MyAsyncTask once a nonce arrives, sending the activation request with the context and
 * command carried by the originating TokenFetchTask.
 */
package com.ximalaya.ting.android.openplatform.manager.activation;

class ActivateTask implements Runnable {
    final TokenCallback callback;
    final String token;

    ActivateTask(TokenCallback callback, String token) {
        this.callback = callback;
        this.token = token;
    }

    @Override
    public void run() {
        DeviceActivator.activate(callback.fetchTask.context, token, callback.fetchTask.command);
    }
}
