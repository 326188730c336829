package com.ximalaya.ting.android.shareservice;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int retry_btn_default = 2131099923;
        public static final int retry_btn_press = 2131099924;
        public static final int retry_btn_selector = 2131099925;
        public static final int share_sv_main_share_qq_friend = 2131099927;
        public static final int share_sv_main_share_qq_friend_land = 2131099928;
        public static final int share_sv_main_share_qq_zone = 2131099929;
        public static final int share_sv_main_share_qq_zone_land = 2131099930;
        public static final int share_sv_main_share_weibo = 2131099931;
        public static final int share_sv_main_share_weibo_land = 2131099932;
        public static final int share_sv_main_share_weixin = 2131099933;
        public static final int share_sv_main_share_weixin_circle = 2131099934;
        public static final int share_sv_main_share_weixin_circle_land = 2131099935;
        public static final int share_sv_main_share_weixin_land = 2131099936;
        public static final int host_share_community = 2131099835;

        // 微博sdk包
        public static final int weibosdk_common_shadow_top = 2131100141;
        public static final int weibosdk_empty_failed = 2131100142;

        private drawable() {
        }
    }

    public static final class style {
        public static final int SinaWBShareStyle = 2131689667;
        public static final int Animation = 2131689474;

        private style() {
        }
    }

    public static final class string {
        public static final int host_app_name = 2131623991;

        private string() {
        }
    }
}
