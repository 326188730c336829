/*
 * Mutable holder for one payment's result: a code, a message and an order id.
 */
package com.ximalaya.ting.android.routeservice.service.pay;

public final class PayResult {
    public int code;
    public String message;
    public String orderId;
}
