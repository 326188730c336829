/*
 * May throw, so a parse failure propagates to whoever invoked it.
 */
package com.ximalaya.ting.android.loginservice.callback;

/**
 * Parses a response body into the result handed to the request's callback.
 */
public interface IRequestCallBack<T> {
    T success(String result) throws Exception;
}
