/*
 * Receives the outcome of an asynchronous call: onSuccess carries a result, while onError carries
 * a numeric code and a message.
 */
package com.ximalaya.ting.android.hybridview;

public abstract interface Callback<T>
{
  public abstract void onSuccess(T result);

  public abstract void onError(int code, String msg);
}
