/*
 * Defines string constants that name stored files and keys inside them, split by the section
 * comments into OpenSdk, XFramework and TingMain groups. The interface has no methods and holds no
 * state. Its fields are implicitly public, static and final, so the explicit modifiers only
 * restate that. Each value is a compile-time constant that the Java compiler copies into the code
 * that uses it. A changed value therefore reaches only code compiled against it, and a renamed
 * string no longer finds data saved under the old name.
 */
package com.ximalaya.ting.android.opensdk.constants;

/**
 * A class can implement this interface to use these names without qualification, or callers can
 * write PreferenceConstantsInOpenSdk.NAME directly.
 */
public interface PreferenceConstantsInOpenSdk {

	// 存储加载页广告图任务列表
	public static final String AD_TINGMAIN_KEY_LOADING_LIST = "loadingAd_list";
	
	/**
	 * This string differs from the _new variant below, so an entry written under one key is not
	 * found when reading the other.
	 */
	public static final String TINGMAIN_KEY_SHARED_PRE_LOGIN_RESULT = "loginforesult";
	
	public static final String TINGMAIN_KEY_SHARED_PRE_LOGIN_RESULT_NEW = "loginforesult_new";
	
	/**
	 * The key is a short generic name, so any other key in the same store spelled the same way
	 * would address the same entry.
	 */
	public static final String TINGMAIN_KEY_SHARED_PRE_ACCOUNT = "account";
	
	public static final String TINGMAIN_KEY_SHARED_PRE_PASSWORD = "password";
	
	// 首页底部位置广告的key
	public static final String AD_HOME_BOTTOM = "home_bottom_ad";

	/**
	 * Unlike most OpenSdk entries, this key has no OPENSDK_ prefix and no section comment.
	 */
	public static final String KEY_XM_CLIP_FOR_PLAY = "xm_clip_for_play";
	
	// 首页弹窗广告
	public static final String AD_TINGMAIN_KEY_HOME_POP = "home_pop";
	
	// 精品页弹窗广告
	public static final String AD_TINGMAIN_KEY_JINGPIN_POP = "jingpin_pop";

	/**
	 * This file name sits above the OpenSdk file-name comment but belongs with the entries that
	 * follow. The file name "downloadedSize" just below has the same value as
	 * OPENSDK_KEY_DOWNLOAD_SIZE, so that string serves as both a file name and a key.
	 */
	public static final String OPENSDK_FILENAME_TOTAL_PLAY_SEC = "total_play_sec";
	
	/**OpenSdk中的文件名**/
	public static final String OPENSDK_FILENAME_DOWNLOAD_SIZE = "downloadedSize";
	
	public static final String OPENSDK_FILENAME_TING_DATA = "ting_data";
	
	public static final String OPENSDK_FILENAME_XMPLAYER_CONFIG = "xmplayer_config";
	
	/**
	 * The two history keys after this file name carry the same strings as the XFramework history
	 * keys further down. Used in the same file, each pair addresses one shared entry.
	 */
	public static final String OPENSDK_FILENAME_PLAY_HISTORY_RECORD = "play_history_record";
	
	/**播放历史列表的key**/
	public static final String OPENSDK_KEY_HISTORY_PLAY_LIST = "history_play_list";
	/**播放历史的key**/
	public static final String OPENSDK_KEY_HISTORY_PLAY_INDEX = "history_play_index";
	
	/**
	 * This track history file is separate from the play history file above because its full string
	 * differs.
	 */
	public static final String OPENSDK_FILENAME_PLAY_TRACK_HISTORY_RECORD = "play_track_history_record";
	
	public static final String OPENSDK_FILENAME_USER_ONEDATE_DATA = "user_one_date_data";
	
	/**应用累计播放时长的key**/
	public static final String OPENSDK_KEY_TOTAL_PLAY_MILLISEC = "opensdk_key_total_play_millisec";
	
	/**下载的key**/
	public static final String OPENSDK_KEY_DOWNLOAD_SIZE = "downloadedSize";
	
	/** 状态栏高度的key */
	public static final String OPENSDK_KEY_STATUS_BAR_HEIGHT = "status_bar_height";
	
	/** 设置播放卡顿不做提示的类型*/
	public static final String OPENSDK_KEY_BREAKPOINT_RESUME = "KEY_BREAKPOINT_RESUME";
	
	/** 是否使用系统播放器获取锁屏界面的歌词 */
	public static final String OPENSDK_KEY_USE_SYSTEM_PLAYER = "KEY_USE_SYSTEM_PLAYER";
	
	/** 是否允许请求音频焦点的key，true则允许，默认true。当为false时，SDK会完全不处理音频焦点的请求 */
	public static final String OPENSDK_KEY_SDK_HANDLE_AUDIO_FOCUS = "KEY_SDK_HANDLE_AUDIO_FOCUS";
	
	/** 播放过程中有别的播放引起的音频焦点改变 */
	public static final String OPENSDK_KEY_SDK_RECEVICE_AUDIO_FOCUS_TYPE_DUCK_VOLUME = "KEY_SDK_RECEVICE_AUDIO_FOCUS_TYPE_DUCK_VOLUME";
	
	/** 是否允许监听手机插拔耳机的key，true则允许，默认false。需要监听此key，必须需要根据OPENSDK_KEY_SDK_HANDLE_AUDIO_FOCUS决定是否监听响应 */ 
	public static final String OPENSDK_KEY_SDK_HANDLE_HEADSET_PLUG_AUDIO_FOCUS = "KEY_SDK_HANDLE_HEADSET_PLUG_AUDIO_FOCUS";
	
	/** 是否允许在来电时候监听手机电话状态抛出的key，true则允许，默认false。需要监听此key，必须需要根据OPENSDK_KEY_SDK_HANDLE_AUDIO_FOCUS决定是否监听响应 */ 
	public static final String OPENSDK_KEY_SDK_HANDLE_PHONECOME_AUDIO_FOCUS = "KEY_SDK_HANDLE_PHONECOME_AUDIO_FOCUS";
	
	/** 是否使用系统锁屏页面 **/
	public static final String OPENSDK_KEY_SDK_USE_SYSTEM_LOCK_SCREEN = "OPENSDK_KEY_SDK_USE_SYSTEM_LOCK_SCREEN";
	
	/** 是否已弹窗评分的key **/
	public static final String OPENSDK_KEY_HAS_POP_APPRAISED = "has_pop_appraised";
	
	/** 是否通知到评分的弹窗的key **/
	public static final String OPENSDK_KEY_IS_TIME_TO_APPRAISED = "is_time_to_appraised";
	
	/** 弹窗评分前的后台播放时间key，单位毫秒，只计算本次启动app的后台播放时间 **/
	public static final String OPENSDK_KEY_LISTENED_TIME_BEFORE_APPRAISED = "listenedTimeBeforeAppraised";

	/** 是否显示 mediaSession 控制播放的前景view */
	public static final String OPENSDK_KEY_MEDIA_SESSION_BG_VIEW_SHOW = "OPENSDK_KEY_MEDIA_SESSION_BG_VIEW_SHOW";

	/**
	 * The value repeats the constant's own name, unlike the short lowercase strings most OpenSdk
	 * keys use.
	 */
	public static final String OPENSDK_KEY_SDK_USE_PREVENT_HIJACK = "OPENSDK_KEY_SDK_USE_PREVENT_HIJACK";

	/**
	 * The radio and track bitrate keys are separate entries, so each choice is stored on its own
	 * and nothing here links them.
	 */
	public static final String OPENSDK_KEY_USE_RADIO_HIGH_BITRATE = "KEY_USE_RADIO_HIGH_BITRATE";

	public static final String OPENSDK_KEY_USE_TRACK_HIGH_BITRATE = "KEY_USE_TRACK_HIGH_BITRATE";

	/**
	 * This stop-time key groups with the switch and selected-index keys below. All three are
	 * independent entries, and nothing in this interface keeps their values consistent.
	 */
	public static final String OPENSDK_KEY_PLAN_PLAY_STOP_TIME = "plan_play_stop_time";

	/** 定时关闭是否打开 */
	public static final String OPENSDK_KEY_PLAN_PLAY_STOP_SWITCH = "isOnForPlan";

	/** 标记选择的定时时间列表的index */
	public static final String OPENSDK_KEY_PLAN_PLAY_STOP_SELECTED_INDEX = "delay_minutes_index";

	/** 奔溃次数的key **/
	public static final String OPENSDK_CRASH_TIMES_IN_TEN_SECOND = "crash_times_in_ten";
	//===================================以上是OpenSdk专属key========================================
	
	
	/**XFramerwork中的文件名**/
	public static final String XFramework_FILENAME_PRIVATE_DATA = "ting_play_private_data";
	
	/**协议历史**/
	public static final String XFramework__KEY_HAS_HIS_TRANSLATE = "has_his_translated";
	
	/**图片地址动态切换**/
	public static final String XFramework_KEY_IMAGE_REPLACE_HOST = "image_replace_host";
	
	/**流量代理服务器**/
	public static final String XFramework_KEY_PROXY_SERVER = "proxy_server";
	
	/**
	 * This key is stored beside the proxy server key above but under its own unrelated name.
	 */
	public static final String XFramework_KEY_USE_NEW_TELEPROXY = "tele_use_new_proxy";
	
	/**手机号列表**/
	public static final String XFramework_KEY_PHONE_NUMBER = "phone_number";
	
	/**移动卡的imsi码列表**/
	public static final String XFramework_KEY_PHONE_IMSI = "phone_imsi";
	
	/**剩余流量**/
	public static final String XFramework_KEY_REMAINING_FLOW = "remaining_flow";
	
	/**电信卡的imsi码列表**/
	public static final String XFramework_KEY_LISTEN_CARD_IMSI = "listen_card_imsi";
	
	/**是否要更新订购状态**/
	public static final String XFramework_KEY_UPDATE_ORDER_STATUS = "update_order_status";
	
	/**订购状态**/
	public static final String XFramework_KEY_ORDER_STATUS = "order_status";
	
	/**选择中国移动还是电信**/
	public static final String XFramework_KEY_CHOOSE_MOBILE_TYPE = "choose_mobile_type";
	
	/**partyId**/
	public static final String XFramework_KEY_FREE_FLOW_PARTY_ID = "partyId";

	/**token**/
	public static final String XFramework_KEY_FREE_FLOW_TOKEN = "token";

	/**播放历史列表的key**/
	public static final String XFramework_KEY_HISTORY_PLAY_LIST = "history_play_list";
	/**播放历史的key**/
	public static final String XFramework_KEY_HISTORY_PLAY_INDEX = "history_play_index";
	
	//===================================以上是XFramework专属key========================================
	
	
	/**TingMain中的文件名**/
	public static final String TIMGMAIN_KEY_SHARED_PRE_LOGIN_WAY = "preloginway";

	/** 保存代理服务器host的key */
	public static final String MAIN_SAVE_PROXY_HOST = "main_save_proxy_host";

	/**
	 * This key has no prefix and no comment, the same as the token and status keys that follow it.
	 */
	public static final String TIMELINE = "timeline";
	
	/**
	 * Each outside service gets its own access-token key in plain lowercase, so tokens for
	 * different services never share an entry.
	 */
	public static final String TEAMBITION_ACCESS_TOKEN = "teambition_access_token";
	
	/**
	 * This key holds a last-selected status separately from the token key above it, even though
	 * both use the same prefix.
	 */
	public static final String TEAMBITION_LAST_SELECT_STATUS = "teambition_last_select_status";
	
	/**
	 * This token key follows the same naming pattern as the token key above, but its string is
	 * different.
	 */
	public static final String SINA_ACCESS_TOKEN = "sina_access_token";

	/** 将要进行第三方绑定的流程的key **/
	public static final String TIMGMAIN_KEY_WILL_GOTO_BIND_WAY = "bindBeforeWay";
	
	/**
	 * This is not a key name but a one-character hyphen, and it is the only constant here whose
	 * value cannot pass as a stored name.
	 */
	public static final String WILL_GOTO_BIND_KEY_SPILT = "-";
	
	/**推荐首页保存的json数据**/
	public static final String TINGMAIN_FILENAME_RECOMMEND_FLOW_DATA = "recommend_flow_data";
	
	/**是否启动使用内容检测，默认true**/
	public static final String TINGMAIN_KEY_USE_CHECK_AD_CONTENT = "check_ad_content";
	
	/**是否已经注册push过，true则设置过**/
	public static final String TINGMAIN_KEY_IS_SET_PUSH_TIME = "isPush";
	
	/**是否启动push编辑推荐，true则启动**/
	public static final String TINGMAIN_KEY_PUSH_EDITOR = "editorPush";
	
	/**是否启动push我关注的人的更新，true则启动**/
	public static final String TINGMAIN_KEY_PUSH_SUBSCRIBE = "pushSubscribe";
	
	/**是否启动push评论，true则启动**/
	public static final String TINGMAIN_KEY_PUSH_COMMENT = "pushComment";
	
	/**是否启动速配，true则启动**/
	public static final String TINGMAIN_KEY_PUSH_QURA = "pushQura";
	
	/**是否启动邀请直播，true则启动**/
	public static final String TINGMAIN_KEY_PUSH_LIVE = "pushLive";
	
	/**是否启动定向push，true则启动**/
	public static final String TINGMAIN_KEY_PUSH_EXCLUSIVE = "exclusivePush";
	
	/**是否接收全部push，true则启动**/
	public static final String TINGMAIN_KEY_IS_PUSH_ALL = "is_push_all";
	
	/**使用次数，判断是否是首次启动，如果计数小于1则是首次启动**/
	public static final String TINGMAIN_KEY_APP_START_COUNT = "app_start_count";
	
	/**评论待发送的key**/
	public static final String TINGMAIN_KEY_WILL_POST_DYNAMIC_LIST ="will_post_dynamic_list";
	
	/**上次检测的隐私策略版本号**/
	public static final String TINGMAIN_KEY_PRIVACY_POLICY_LAST_VERSION  = "privacy_policy_last_version";
	
	/**是否同意隐私策略**/
	public static final String TINGMAIN_KEY_PRIVACY_POLICY_AGREED  = "privacy_policy_agreed";
	
	/**隐私策略是否禁用**/
	public static final String TINGMAIN_KEY_PRIVACY_POLICY_DISABLED  = "privacy_policy_disabled";
	
	/** 播放手机音量和电脑音量适配，true代表手机音量和电脑音量适配功能打开 */
	public static final String TINGMAIN_KEY_PLAY_VOLUMN_BALANCE = "play_volumn_balance";
	
	
}
