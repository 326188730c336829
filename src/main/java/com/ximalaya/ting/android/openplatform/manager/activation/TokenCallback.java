/*
 * Receives the nonce requested by TokenFetchTask and hands it to an ActivateTask on MyAsyncTask.
 */
package com.ximalaya.ting.android.openplatform.manager.activation;

import android.text.TextUtils;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.util.MyAsyncTask;

final class TokenCallback implements IDataCallBack {

    final TokenFetchTask fetchTask;

    TokenCallback(TokenFetchTask task) {
        this.fetchTask = task;
    }

    @Override
    public final void onSuccess(Object object) {
        String nonce = (String) object;
        // An empty nonce ends the attempt: no activation request, retry or log follows.
        if (!TextUtils.isEmpty(nonce)) {
            MyAsyncTask.execute(new ActivateTask(this, nonce));
        }
    }

    @Override
    public final void onError(int code, String msg) {
        // A failed token request retries the whole flow, which fetches a new nonce.
        DeviceActivator.scheduleRetry(fetchTask.context, fetchTask.command);
    }
}
