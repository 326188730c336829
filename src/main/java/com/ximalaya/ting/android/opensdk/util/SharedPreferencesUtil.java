/*
 * Gives access to the "ting_data" preferences through BaseSharedPreferencesUtil. getInstance
 * lazily caches one shared instance, while getInstanceForPlayer always builds a new one.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;

public class SharedPreferencesUtil extends BaseSharedPreferencesUtil {

    private static SharedPreferencesUtil instance;

    public SharedPreferencesUtil(Context context, String name) {
        super(context, name);
    }
    public SharedPreferencesUtil(Context context, String name,int specifyMode) {
        super(context,name,specifyMode);
    }
    /**
     * 获取preference的实例, 多次调用返回同一个实例, 不需要多次获取
     */
    public static SharedPreferencesUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesUtil(context, "ting_data");
        }
        return instance;
    }

    public static SharedPreferencesUtil getInstanceForPlayer(Context context) {
        // This replaces the cached instance, so later getInstance calls return this object.
        instance = new SharedPreferencesUtil(context, "ting_data");
        return instance;
    }

}
