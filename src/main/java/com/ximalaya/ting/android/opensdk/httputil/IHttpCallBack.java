/*
 * Callback receiving either the response or an error code with message.
 */
package com.ximalaya.ting.android.opensdk.httputil;

import okhttp3.Response;

public interface IHttpCallBack {

	void onResponse(Response response);

	void onFailure(int errorCode, String error);

}
