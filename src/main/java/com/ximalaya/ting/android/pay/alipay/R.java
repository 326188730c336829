package com.ximalaya.ting.android.pay.alipay;

public final class R {
    private R() {
    }
}
