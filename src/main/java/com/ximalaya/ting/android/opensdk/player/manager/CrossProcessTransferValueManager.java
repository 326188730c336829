/*
 * Holds player settings as static fields that other code reads directly, and updates some of them
 * from key/value string pairs handed to onValueBack. Each recognised key maps to one field: the
 * OAID string is stored as-is, and the three flag keys are parsed from text into booleans. Keys
 * that match none of the branches, including the age-range, heartbeat, sound-patch timeout and
 * save-progress keys, leave every field unchanged.
 */
package com.ximalaya.ting.android.opensdk.player.manager;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public class CrossProcessTransferValueManager {

    /**
     * Stays null until a child-protect value arrives, so readers must tell "unknown" apart from
     * false.
     */
    public static Boolean isChildModeForPlayer;    //是否是青少年模式
    public static Boolean useWakeLockConfig = true;    //是否使用  WakeLock，默认使用
    public static boolean playErrRetry = true;


    public static final String KEY_CHILD_PROTECT_IS_OPEN = "key_child_protect_is_open";

    public static final String KEY_SET_USE_WAKELOCK_CONFIG = "key_set_use_wakelock_config";
    public static final String KEY_SET_PLAY_ERR_RETRY = "key_set_play_err_retry";

    public static String OAID;
    public static final String KEY_OAID = "key_oaid";

    // 青少年模式数据
    public static String sChildModeSelectedAgeRange;    //青少年模式选择的年龄段
    public static final String KEY_CHILD_PROTECT_AGE_RANGE = "key_child_protect_age_range";
    // 跟随心跳的配置
    public static final String KEY_FOLLOW_HEART_CONFIG = "key_follow_heart_config";

    public static final String KEY_SOUND_PATCH_TIMEOUT_MS = "key_sound_patch_timeout_ms";

    public static final String KEY_SET_SAVE_PROGRESS = "key_set_save_progress";

    public static void onValueBack(Context context, String key, String value) {
        AppMethodBeat.i(42598);
        // A null or empty key or value is dropped, so no field can be reset to an empty or null
        // value through this path.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {

            if (KEY_OAID.equals(key)) {
                OAID = value;

            } else if (KEY_CHILD_PROTECT_IS_OPEN.equals(key)) {
                try {
                    // Boolean.valueOf gives true only for "true" in any letter case, so "1" or
                    // "yes" sets false, and it does not throw on such text.
                    isChildModeForPlayer = Boolean.valueOf(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }  else if (KEY_SET_USE_WAKELOCK_CONFIG.equals(key)) {
                try {
                    useWakeLockConfig = Boolean.parseBoolean(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (KEY_SET_PLAY_ERR_RETRY.equals(key)) {
                try {
                    playErrRetry = Boolean.parseBoolean(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        AppMethodBeat.o(42598);
    }

}
