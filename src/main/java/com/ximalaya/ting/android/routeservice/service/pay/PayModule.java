/*
 * Service contract that creates a PayService for an Activity and a payment channel, and holds a
 * PayCallback that can be read, set or removed.
 */
package com.ximalaya.ting.android.routeservice.service.pay;

import android.app.Activity;

import com.ximalaya.ting.android.routeservice.base.IService;

public interface PayModule extends IService {
    PayService.PayCallback getPayCallback();
    PayService createPayment(Activity activity, String channel);

    void setPayCallback(PayService.PayCallback callback);

    void removePayCallback(PayService.PayCallback callback);
}
