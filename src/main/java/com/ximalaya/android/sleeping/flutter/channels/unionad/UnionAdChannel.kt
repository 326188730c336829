/*
 * Connects the Flutter method channel "flutter_unionad" to the TTAdSdk ad SDK. Building the object
 * initializes the SDK and opens the event channel "flutter_unionad/adevent". dispatch then routes
 * each call by its method name. A reward video load copies the call arguments, with a default for
 * each missing key, into the shared CacheSettings object, builds an AdSlot from those values and
 * starts the load with a CacheSettings.RewardVideoLoadListener. Because CacheSettings is shared,
 * each load overwrites the values of the previous one.
 */
package com.ximalaya.android.sleeping.flutter.channels.unionad

import android.text.TextUtils
import android.util.Log
import com.ximalaya.android.sleeping.flutter.channels.MethodChannelDispatcher
import com.ximalaya.android.sleeping.flutter.channels.XMEventChannel
import com.unionad.plugin.rewardvideo.CacheSettings
import com.unionad.plugin.DisplayUtils
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdManager
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class UnionAdChannel(registrar: PluginRegistry.Registrar): MethodChannelDispatcher(registrar) {

    /**
     * Created once in init and handed to CacheSettings again on every reward video load.
     */
    private val eventChannel: XMEventChannel

    /**
     * Taken from the SDK after initialization and used by the permission and version calls.
     */
    private val adManager: TTAdManager

    companion object {
        private const val TAG = "UnionAdChannel"
    }

    override fun registerChannels() {

    }

    override fun channelName(): String {
        return "flutter_unionad"
    }

    /**
     * TTAdSdk.init runs with the built config before getAdManager, so adManager is read from an
     * SDK that has already been given its app id.
     */
    init {
        AppMethodBeat.i(1564)
        eventChannel = XMEventChannel(registrar, "flutter_unionad/adevent")
        // The app id is a fixed literal and is not read from the Flutter side.
        val mAppId = "YOUR_APP_ID"//获取穿山甲SDKapid
        // 穿山甲SDK初始化
        TTAdSdk.init(registrar.context(),
                TTAdConfig.Builder()
                        .appId(mAppId)
                        .useTextureView(true) //使用TextureView控件播放视频
                        .appName(registrar.context().getPackageName())
                        .titleBarTheme(1) //落地页主题
                        .allowShowNotify(false) //是否允许sdk展示通知栏提示
                        .allowShowPageWhenScreenLock(false) //是否在锁屏场景支持展示广告落地页
                        .debug(false)
                        .asyncInit(true) //异步初始化SDK
                        .supportMultiProcess(false) //是否支持多进程视频播放
                        .needClearTaskReset()
                        .build())
        adManager = TTAdSdk.getAdManager()
        AppMethodBeat.o(1564)
    }


    override fun dispatch(registrar: PluginRegistry.Registrar, call: MethodCall, result: MethodChannel.Result) {
        AppMethodBeat.i(1565)
        when(call.method){
            "loadRewardVideoAd" -> {
                // The cast is unchecked. If the arguments are null or not a map, it throws before
                // any reply is sent.
                val params = call.arguments as Map<String, Any>
                CacheSettings.apply {
                    this.eventChannel = this@UnionAdChannel.eventChannel
                    this.registrar = registrar
                    this.context = registrar.context()
                    this.activity = registrar.activity()
                    // A missing key gives the default, but a value of the wrong type throws. For
                    // example, a Dart int too large for 32 bits arrives as a Long, and the cast to
                    // Int fails.
                    this.isExpress = if (params.get("mIsExpress") == null) false else params.get("mIsExpress") as Boolean
                    this.codeId = if (params.get("androidCodeId") == null) "YOUR_CODE_ID" else params.get("androidCodeId") as String
                    this.supportDeepLink = if (params.get("supportDeepLink") == null) false else params.get("supportDeepLink") as Boolean
                    // The screen size is stored in dp and turned back into pixels with dp2px only
                    // when the express slot is built.
                    this.expressViewWidth = DisplayUtils.px2dp(registrar.context(), DisplayUtils.getScreenWidth(registrar.context()))//px2dp
                    this.expressViewHeight = DisplayUtils.px2dp(registrar.context(), DisplayUtils.getScreenHeight(registrar.context()))//px2dp
                    this.rewardName = if (params.get("rewardName") == null) "" else params.get("rewardName") as String //奖励的名称
                    this.rewardAmount = if (params.get("rewardAmount") == null) 0 else params.get("rewardAmount") as Int //奖励的数量
                    this.userId = if (params.get("userID") == null) "" else params.get("userID") as String //用户id
                    this.orientation = if (params.get("orientation") == null) 0 else params.get("orientation") as Int //视频播放方向
                    this.mediaExtra = if (params.get("mediaExtra") == null) "" else params.get("mediaExtra") as String  //用户透传的信息，可不传
                    // A new native ad object is created from the context on every load, not kept
                    // from an earlier call.
                    this.ttAdNative = TTAdSdk.getAdManager().createAdNative(registrar.context())
                    // Logs every resolved setting at error level, including the defaults that were
                    // filled in.
                    Log.e(TAG, "mIsExpress $isExpress \nmCodeId $codeId \nsupportDeepLink $supportDeepLink" +
                            " \nexpressViewWidth $expressViewWidth \nexpressViewHeight $expressViewHeight \nrewardName $rewardName " +
                            "\nrewardAmount $rewardAmount \nuserID $userId \norientation $orientation \nmediaExtra $mediaExtra ")
                    //模板广告需额外设置期望尺寸
                    ttAdNative.loadRewardVideoAd(if(isExpress) {
                        // Only the express slot sets the accepted express view size and the 1080
                        // by 1920 image size. The !! checks cannot fail, because the fields were
                        // just given non-null values.
                        AdSlot.Builder()
                                .setCodeId(codeId)
                                .setSupportDeepLink(supportDeepLink!!)
                                .setAdCount(1)
                                .setExpressViewAcceptedSize(DisplayUtils.dp2px(context!!, expressViewWidth!!),
                                        DisplayUtils.dp2px(context!!, expressViewHeight!!))
                                .setImageAcceptedSize(1080, 1920)
                                .setRewardName(rewardName) //奖励的名称
                                .setRewardAmount(rewardAmount!!) //奖励的数量
                                .setUserID(userId) //用户id
                                .setOrientation(orientation!!) //期望视频的播放方向
                                .setMediaExtra(mediaExtra) // 用户透传的信息，可不传
                                .build()
                    }else{
                        // The non-express slot carries the same code id, deep link flag, ad count
                        // of one, reward, user, orientation and extra data, with no size hints.
                        AdSlot.Builder()
                                .setCodeId(codeId)
                                .setSupportDeepLink(supportDeepLink!!)
                                .setAdCount(1)
                                .setRewardName(rewardName) //奖励的名称
                                .setRewardAmount(rewardAmount!!) //奖励的数量
                                .setUserID(userId) //用户id
                                .setOrientation(orientation!!) //期望视频的播放方向
                                .setMediaExtra(mediaExtra) //用户透传的信息，可不传
                                .build()
                    }, CacheSettings.RewardVideoLoadListener())
                    // The reply goes out as soon as the load has been requested, without waiting
                    // for it to finish. result is not handed to the listener.
                    result.success(null)
                    AppMethodBeat.o(1565)
                }
            }
            "requestPermissionIfNecessary" -> {
                // Uses the activity of the registrar passed into dispatch, not the one given to
                // the constructor.
                adManager.requestPermissionIfNecessary(registrar.activity())
                result.success(null)
                AppMethodBeat.o(1565)
            }
            "getSDKVersion" -> {
                val sdkVersion = adManager.getSDKVersion()
                // Both a null and an empty version string produce error code "0" with the message
                // "获取失败" instead of a value.
                if (TextUtils.isEmpty(sdkVersion))
                    result.error("0", "获取失败", null)
                else
                    result.success(sdkVersion)
                AppMethodBeat.o(1565)
            }
            else -> {
                AppMethodBeat.o(1565)
            }
        }
    }

}
