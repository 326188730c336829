package com.ximalaya.ting.media.data;

public final class R {

    private R() {
    }
}
