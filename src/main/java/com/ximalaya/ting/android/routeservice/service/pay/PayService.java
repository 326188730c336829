/*
 * Generic payment contract that reports whether it is available and pays a request of type T,
 * handing a PayResult to a PayCallback.
 */
package com.ximalaya.ting.android.routeservice.service.pay;

public interface PayService<T> {
    interface PayCallback {
        void onPayResult(PayResult result);
    }

    boolean isAvailable();

    void pay(T payReq, PayCallback callback);
}
