/*
 * Supplies the two delivery outcomes of the center's dispatch. Success calls onUpdateSuccess on
 * each registered fetch callback, failure calls onRequestError, and both then re-enqueue every
 * parked async query.
 */
package com.ximalaya.ting.android.configurecenter;

import com.ximalaya.ting.android.configurecenter.base.IConfigureCenter;

import java.util.Map;

final class RunTask extends ConfigureCenter.ResultCallback {

    final ConfigureCenter owner;

    RunTask(ConfigureCenter configureCenter) {
        configureCenter.super();
        this.owner = configureCenter;
    }

    @Override
    public void onSuccess() {
        for (IConfigureCenter.ConfigFetchCallback sCallback : this.owner.fetchCallbacks) {
            sCallback.onUpdateSuccess();
        }
        // 重新执行等待配置的异步查询
        for (Map.Entry entry : this.owner.asyncCallbacks.entrySet()) {
            // Setting done before re-enqueueing lets QueryTask deliver even a null result instead
            // of parking it again; the entry stays mapped until DeliveryTask removes it.
            if (entry.getKey() != null) {
                ((ConfigureCenter.AsyncQueryRequest) entry.getValue()).done.set(true);
                this.owner.enqueue((ConfigureCenter.AsyncQueryRequest) entry.getValue());
            }
        }
    }

    @Override
    public void onFailure() {
        for (IConfigureCenter.ConfigFetchCallback sCallback : this.owner.fetchCallbacks) {
            sCallback.onRequestError();
        }
        for (Map.Entry entry : this.owner.asyncCallbacks.entrySet()) {
            if (entry.getKey() != null) {
                ((ConfigureCenter.AsyncQueryRequest) entry.getValue()).done.set(true);
                this.owner.enqueue((ConfigureCenter.AsyncQueryRequest) entry.getValue());
            }
        }
    }
}
