package com.ximalaya.ting.android.apm.files;

public final class R {

    private R() {}

}
