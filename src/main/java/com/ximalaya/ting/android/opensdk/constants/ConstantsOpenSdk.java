/*
 * Gathers the open SDK's shared settings: run-time switches for debugging and log output,
 * broadcast action strings for player start, pause, completion and UI setup, string keys for a
 * planned playback stop, and integer codes that tag where a play request came from.
 */
package com.ximalaya.ting.android.opensdk.constants;

/**
 * 其他
 */
public class ConstantsOpenSdk {
    /**
     * Both switches are non-final statics, so any code can flip them while running, and later
     * reads see the new value.
     */
    public static boolean isDebug = false;
    public static boolean isLogToFile = false;

    /**
     * Because this is final and false, every check on it takes the non-debug path until the source
     * is changed and rebuilt.
     */
    public static final boolean isBundleDevelopMode = false; // true 为开启bundle调试开关（这是宿主app的开关）  ，false 为不开启
    public static boolean isSmallApk = false; //是否是独立的apk
    public static boolean isBundleFrameWork = false; // 是否是bundleframework进行调试  true表示是bundleframework调试

    public static final String MAIN_COMMONREQUESTM = "com.ximalaya.ting.android.openplatform.request.CommonRequestM";

    /**
     * Unlike the other action strings this one is non-final, so it can be replaced at run time.
     */
    public static String OPEN_APP_ACTION = "iting://open";//跳转到是听app的默认action

    public static final String START_PLAYER_ACTION = "com.ximalaya.ting.android.ACTION_PLAY_START";

    public static final String PAUSE_PLAYER_ACTION = "com.ximalaya.ting.android.ACTION_PLAY_PAUSE";

    public static final String STATE_COMPLETE_ACTION = "com.ximalaya.ting.android.ACTION_COMPLETE";

    public static final String UI_INIT_ACTION = "com.ximalaya.ting.android.ACTION_INIT_UI";

    public static final boolean isNormal = true;

    public static final boolean isDnsCache = true;

    /**
     * These three keys belong together for a timed stop: the stop time, the index of the chosen
     * delay, and whether the plan is switched on.
     */
    public static final String PLAN_PLAY_STOP_TIME = "plan_play_stop_time";

    public static final String PLAN_PLAY_STOP_SELECTED_INDEX = "delay_minutes_index";

    public static final String PLAN_PLAY_STOP_SWITCH = "isOnForPlan";

    public static String ONE_KEY_LISTEN_REC_TRACK = "oneKeyTrack";
    public static String NEW_ONE_KEY_LISTEN_REC_TRACK = "newOneKeyTrack";


    /**
     * 播放来源
     */
    public static final int PLAY_FROM_NONE = 0;
    /**
     * The source codes are not declared in numeric order (19 sits between 9 and 10, 32 before 31)
     * and values such as 4, 5 and 7 are unused, so check every value here before adding a code to
     * avoid a clash.
     */
    public static final int PLAY_FROM_FEED_RECOMMEND = 1;
    public static final int PLAY_FROM_BARRAGE = 2;//弹幕
    public static final int PLAY_FROM_PAY2LISTEN = 3;//付费试听
    public static final int PLAY_FROM_FEED = 6;
    public static final int PLAY_FROM_NOVELTY = 8;
    public static final int PLAY_FROM_SEARCH = 9;
    public static final int PLAY_FROM_ACTIVITY = 19;//活动
    public static final int PLAY_FROM_FIND_CLASSIFICATION = 10;
    public static final int PLAY_FROM_FIND_FOCUS_MAP = 11;
    public static final int PLAY_FROM_FIND_ANCHOR = 12;
    public static final int PLAY_FROM_RANK = 13;//publicrank 公共排行榜
    public static final int PLAY_FROM_LISTEN_LIST = 14;
    public static final int PLAY_FROM_FIND_RECOMMEND = 15;//发现推荐
    public static final int PLAY_FROM_DOWNLOAD_ALBUM = 16;
    public static final int PLAY_FROM_DOWNLOAD_SOUND = 17;
    public static final int PLAY_FROM_PLAY_HISTORY = 18;
    public static final int PLAY_FROM_FIND_GUESS_YOU_LIKE = 26;//发现猜你喜欢
    public static final int PLAY_FROM_PUSH = 21;//消息推送
    public static final int PLAY_FROM_ALBUM_RECOMMEND = 22;//推荐界面
    public static final int PLAY_FROM_TAB_SOUND = 23;//声音标签
    public static final int PLAY_FROM_TAB_ALBUM = 24;//专辑标签
    public static final int PLAY_FROM_LISTEN_HEAD_LINE = 32;//收听头条
    public static final int PLAY_FROM_ONE_KEY_PLAY = 31;//一键听

    /**
     * 99 marks any other source, and 33 below it is still a distinct code.
     */
    public static final int PLAY_FROM_OTHER = 99;//其他
    public static final int PLAY_FROM_HICAR = 33;//车载


}
