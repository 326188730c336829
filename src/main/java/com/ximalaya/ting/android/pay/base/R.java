package com.ximalaya.ting.android.pay.base;

public final class R {
    private R() {
    }
}
