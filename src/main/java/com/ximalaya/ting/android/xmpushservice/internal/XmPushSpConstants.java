/*
 * Holds the SharedPreferences file name and keys; PushStat keeps its pending receive records under
 * KEY_PUSH_RECEIVE_STAT_RECORD in FILE_NAME.
 */
package com.ximalaya.ting.android.xmpushservice.internal;

public class XmPushSpConstants {
    public static final String FILE_NAME = "xm_push";
    public static final String KEY_PUSH_RECEIVE_STAT_RECORD = "push_receive_stat_record";
    public static final String KEY_NAME_REGISTER_ID = "register_id";
}
