package com.ximalaya.ting.android.xmlogmanager;

public final class R {
    private R(){}
}
