package com.ximalaya.ting.android.memorymonitor;

public final class R {
    private R() {
    }
}
