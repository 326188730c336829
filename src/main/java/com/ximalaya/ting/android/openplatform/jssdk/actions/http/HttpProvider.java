/*
 * Maps JS SDK action names to their handler classes. "request" reads the HTTP method from a
 * parameter, while "get", "post" and "put" each fix it.
 */
package com.ximalaya.ting.android.openplatform.jssdk.actions.http;

import com.ximalaya.ting.android.hybridview.provider.ActionProvider;

public class HttpProvider extends ActionProvider {

    public HttpProvider() {
        addAction("request", RequestAction.class);
        addAction("get", GetAction.class);
        addAction("post", PostAction.class);
        addAction("put", PutAction.class);
    }
}
