package com.ximalaya.ting.android.cpumonitor;

public final class R {
    private R() {
    }
}
