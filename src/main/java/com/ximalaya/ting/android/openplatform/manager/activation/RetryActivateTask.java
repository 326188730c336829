/*
 * Posted by scheduleRetry after a failure; each run counts one retry before restarting activation
 * through doActivate, whose version check ends retries after a success.
 */
package com.ximalaya.ting.android.openplatform.manager.activation;

import android.content.Context;

final class RetryActivateTask implements Runnable {
    final Context context;
    final String command;

    RetryActivateTask(Context context, String cmd) {
        this.context = context;
        this.command = cmd;
    }

    @Override
    public final void run() {
        DeviceActivator.retryCount++;
        DeviceActivator.doActivate(context, command);
    }
}
