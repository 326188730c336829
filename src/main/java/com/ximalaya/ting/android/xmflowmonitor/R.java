package com.ximalaya.ting.android.xmflowmonitor;

public final class R {
    private R() {
    }
}
