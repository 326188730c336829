package com.ximalaya.ting.android.xmpushservice;

public final class R {
    private R() {
    }
}
