/*
 * Immutable holder: the order string is set once in the constructor and read back with getPayInfo.
 */
package com.ximalaya.ting.android.pay.alipay;

/**
 * An Alipay order: the signed order string the server made, handed to PayTask.pay as is.
 */
public class AliPayRequest {
    private final String payInfo;

    public AliPayRequest(String payInfo) {
        this.payInfo = payInfo;
    }

    public String getPayInfo() {
        return payInfo;
    }
}
