package com.ximalaya.ting.android.xmlymmkv.util;

import com.tencent.mmkv.MMKV;
import com.ximalaya.ting.android.xmlymmkv.BaseMmkv;
import com.ximalaya.ting.android.xmutil.Logger;

/**
 * @Desc The most basic functional class will define some utility function
 *       functional interfaces for the MMKVInstance base class.
 *       最基础的功能类，会为MMKVInstance基类定义部分实用功能功能接口
 */
public abstract class BaseMmkvUtil {

    /**
     * The mmkv to be operated.
     * 要进行操作的mmkv实体类
     */
    protected BaseMmkv mmkv;

    /**
     * Stores an int value.
     *
     * @param key
     * @param value
     */
    public final void putInt(String key, int value) {
        // Checks run wrapper first, then its inner MMKV, then the key. Any failure only logs and
        // skips the write, so callers never get an exception.
        if (mmkv == null) {
            Logger.e(
                    "XmMMKV_BaseMMKVUtil",
                    "The mmkv is null, the operation On mmkv is invalid.\n 内部mmkv初始化失败");
            return;
        }
        if (mmkv.mmkv == null) {
            Logger.log("XmMMKV_BaseMMKV", "Error: mmkv is null!!!");
            return;
        }
        if (key == null) {
            Logger.log("XmMMKV_BaseMMKV", "Key can't be null when adding a record.");
            return;
        }
        MMKV kv = mmkv.mmkv;
        // The listener is told only after encode returns, so observers never hear of a key that
        // was not written.
        kv.encode(key, value);
        // 通知监听者该key已被存入
        mmkv.changeListener.onKeySaved(key);
    }

    /**
     * Gets an int value from group of preferences or key is not exists.
     *
     * @param key      - key is not be empty and null
     * @param defValue default value
     * @return returns either pair value or defValue, or -1 if the inner mmkv is null
     */
    public final int getInt(String key, int defValue) {
        // A missing wrapper or a null key gives back defValue. A missing inner MMKV gives -1
        // whatever defValue is.
        if (mmkv == null) {
            Logger.e(
                    "XmMMKV_BaseMMKVUtil",
                    "The mmkv is null, the operation On mmkv is invalid.\n 内部mmkv初始化失败");
            return defValue;
        }
        if (mmkv.mmkv == null) {
            Logger.log("XmMMKV_BaseMMKV", "Error: mmkv is null!!!");
            return -1;
        }
        if (key == null) {
            Logger.log("XmMMKV_BaseMMKV", BaseMmkv.buildNullKeyMessage("\"query(String, int)\""));
            return defValue;
        }
        MMKV kv = mmkv.mmkv;
        return kv.decodeInt(key, defValue);
    }

    /**
     * Stores a String value.
     *
     * @param key
     * @param value
     */
    public final void putString(String key, String value) {
        if (mmkv == null) {
            Logger.e(
                    "XmMMKV_BaseMMKVUtil",
                    "The mmkv is null, the operation On mmkv is invalid.\n 内部mmkv初始化失败");
            return;
        }
        // Only the wrapper is checked here; null key and inner-store handling are left to
        // BaseMmkv.putString.
        mmkv.putString(key, value);
    }

    /**
     * Gets an String value from group of preferences or key is not exists.
     *
     * @param key - key is not be empty and null
     * @return returns either pair value or defValue
     */
    public final String getString(String key) {
        if (mmkv == null) {
            Logger.e(
                    "XmMMKV_BaseMMKVUtil",
                    "The mmkv is null, the operation On mmkv is invalid.\n 内部mmkv初始化失败");
            // The empty string is both the fallback for a missing wrapper and the default for an
            // absent key, so callers cannot tell the two apart.
            return "";
        }
        return mmkv.getString(key, "");
    }

    /**
     * Removes a key-value at mmkv.
     *
     * @param key to be removed.
     */
    public final void remove(String key) {
        if (mmkv == null) {
            Logger.e(
                    "XmMMKV_BaseMMKVUtil",
                    "The mmkv is null, the operation On mmkv is invalid.\n 内部mmkv初始化失败");
            return;
        }
        mmkv.remove(key);
    }
}
