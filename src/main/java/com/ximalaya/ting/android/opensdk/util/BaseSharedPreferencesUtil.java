package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A named SharedPreferences file with typed get/save helpers. Saves are applied at once.
 */
public class BaseSharedPreferencesUtil {

    protected final SharedPreferences mPref;

    public BaseSharedPreferencesUtil(Context context, String name) {
        this(context, name, Context.MODE_PRIVATE);
    }

    public BaseSharedPreferencesUtil(Context context, String name, int specifyMode) {
        mPref = context.getApplicationContext() != null
                ? context.getApplicationContext().getSharedPreferences(name, specifyMode)
                : context.getSharedPreferences(name, specifyMode);
    }

    /** The file that reads go to. */
    protected SharedPreferences preferences() {
        return mPref;
    }

    public String getString(String key) {
        return preferences().getString(key, "");
    }

    public void saveString(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences().getInt(key, defValue);
    }

    public void saveInt(String key, int value) {
        mPref.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defValue) {
        return preferences().getLong(key, defValue);
    }

    public void saveLong(String key, long value) {
        mPref.edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        mPref.edit().putBoolean(key, value).apply();
    }

    public boolean contains(String key) {
        return preferences().contains(key);
    }

    public void removeByKey(String key) {
        mPref.edit().remove(key).apply();
    }

    /**
     * The list is kept as a JSON array of strings under the key; a value already in it is not
     * added twice.
     */
    public void appendStringToList(String key, String value) {
        List<String> list = null;
        String json = getString(key);
        if (!TextUtils.isEmpty(json)) {
            try {
                list = new Gson().fromJson(json, new TypeToken<List<String>>() {
                }.getType());
            } catch (Exception e) {
                list = null;
            }
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        if (!list.contains(value)) {
            list.add(value);
        }
        saveString(key, new Gson().toJson(list));
    }

    /**
     * The map is kept as a JSON object under the key.
     */
    public void saveHashMap(String key, Map<String, String> map) {
        saveString(key, new Gson().toJson(map));
    }

    /**
     * The map saved by saveHashMap, or null when nothing (or nothing readable) is stored.
     */
    public HashMap<String, String> getHashMapByKey(String key) {
        String json = getString(key);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, new TypeToken<HashMap<String, String>>() {
            }.getType());
        } catch (Exception e) {
            return null;
        }
    }
}
