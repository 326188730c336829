package com.ximalaya.ting.android.opensdk.util;

/**
 * Gson work done off the calling thread; the outcome arrives through IResult.
 */
public class AsyncGson<T> {

    public interface IResult<T> {
        void postResult(T result);

        void postException(Exception e);
    }
}
