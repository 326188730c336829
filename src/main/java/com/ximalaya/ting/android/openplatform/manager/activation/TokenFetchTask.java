/*
 * Submitted through CommonRequestM.submitRequestRunnable as the first step of activation. It sets
 * the showStealListen preference to true, then asks for an activation token whose reply goes to
 * TokenCallback, which keeps this task to reach its context and command.
 */
package com.ximalaya.ting.android.openplatform.manager.activation;

import android.content.Context;

import com.ximalaya.ting.android.openplatform.request.CommonRequestM;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

final class TokenFetchTask implements Runnable {
    final Context context;
    final String command;

    TokenFetchTask(Context context, String cmd) {
        this.context = context;
        this.command = cmd;
    }

    @Override
    public final void run() {
        SharedPreferencesUtil.getInstance(context).saveBoolean("showStealListen", true);
        CommonRequestM.getActiveToken(new TokenCallback(this));
    }
}
