/*
 * AbBindStrategy.bind stores the implementation, and its forwarders call one of these two methods.
 */
package com.ximalaya.ting.android.loginservice.bindstrategy;

import java.util.Map;

/**
 * Outcome of a bind strategy: the parameters to send to the bind request, or the failure.
 */
public interface IBindCallBack {
    void onBindInfoCallBack(Map<String, String> params);

    void onBindError(BindFailMsg failMsg);
}
