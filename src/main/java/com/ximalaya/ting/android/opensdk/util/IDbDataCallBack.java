/*
 * Callback that receives the result of an asynchronous database operation through onResult.
 */
package com.ximalaya.ting.android.opensdk.util;

/**
 * Result of an asynchronous database operation.
 */
public interface IDbDataCallBack<T> {
    void onResult(T result);
}
