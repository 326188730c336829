package com.ximalaya.ting.android.timeutil;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131623977;

        private string() {
        }
    }

}
