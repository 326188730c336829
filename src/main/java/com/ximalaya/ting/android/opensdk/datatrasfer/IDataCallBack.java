/*
 * Only the contract is set here; implementations choose T and handle whichever method is called.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

/**
 * Result of a data request: the parsed object, or an error code and message.
 */
public interface IDataCallBack<T> {
    void onSuccess(T object);

    void onError(int code, String message);
}
