/*
 * Stand-in for the Flutter ad plugin's reward-video settings (com.unionad.plugin), not served
 * anywhere: the values UnionAdChannel writes before each load, and the load listener, which
 * tells Dart through the channel's event channel how the load ended.
 */
package com.unionad.plugin.rewardvideo

import android.app.Activity
import android.content.Context
import com.bytedance.sdk.openadsdk.TTAdNative
import com.ximalaya.android.sleeping.flutter.channels.XMEventChannel
import io.flutter.plugin.common.PluginRegistry

object CacheSettings {
    var eventChannel: XMEventChannel? = null
    var registrar: PluginRegistry.Registrar? = null
    var context: Context? = null
    var activity: Activity? = null
    var isExpress: Boolean = false
    var codeId: String? = null
    var supportDeepLink: Boolean? = null
    var expressViewWidth: Float? = null
    var expressViewHeight: Float? = null
    var rewardName: String? = null
    var rewardAmount: Int? = null
    var userId: String? = null
    var orientation: Int? = null
    var mediaExtra: String? = null
    lateinit var ttAdNative: TTAdNative

    class RewardVideoLoadListener : TTAdNative.RewardVideoAdListener {
        override fun onError(code: Int, message: String) {
            eventChannel?.success(mapOf("adType" to "rewardAd", "onAdMethod" to "onFail",
                    "code" to code, "message" to message))
        }
    }
}
