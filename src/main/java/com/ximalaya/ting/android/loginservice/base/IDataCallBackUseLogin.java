/*
 * Narrows the SDK data callback for login requests, redeclaring its two methods; the type
 * parameter is the parsed response model.
 */
package com.ximalaya.ting.android.loginservice.base;

import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;

/**
 * Result callback of the login requests: onSuccess with the parsed model, onError with a code and
 * message. It is an IDataCallBack, so ExecutorDeliveryM can hand results to it.
 */
public interface IDataCallBackUseLogin<T> extends IDataCallBack<T> {
    @Override
    void onSuccess(T object);

    @Override
    void onError(int code, String message);
}
