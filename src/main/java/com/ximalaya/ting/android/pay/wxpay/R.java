package com.ximalaya.ting.android.pay.wxpay;

public final class R {
    private R() {
    }

    public static final class style {
        public static final int AppBaseTheme = 2131689478;
        public static final int WXTransparent = 2131689764;
        public static final int host_AppTheme = 2131689842;

        private style() {
        }
    }

    public static final class color {
        public static final int host_white = 2130968664;

        private color() {
        }
    }
}
