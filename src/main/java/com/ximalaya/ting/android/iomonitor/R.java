package com.ximalaya.ting.android.iomonitor;

public final class R {
    private R() {
        // 不可实例化
    }

}
