/*
 * Process-wide key-value store for the collector, backed by one named MmkvUtil instance created
 * the first time getInstance() is called, through the holder class. Every accessor ignores null or
 * empty keys: reads return the empty string or the caller's default, and writes and removes do
 * nothing.
 */
package com.ximalaya.ting.android.xmriskdatacollector.util;

import android.text.TextUtils;

import com.ximalaya.ting.android.xmlymmkv.util.MmkvUtil;

public class RiskDataMmkv {

    private static final String TAG = "RiskDataMmkv";
    private static final String RISK_DATA_MMKV = "risk_data_collector_mmkv";
    private static final String EMPTY_DATA = "";
    private MmkvUtil mMmkvUtil;

    public static RiskDataMmkv getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Initializes MmkvUtil with the application from SystemUtils before opening the named
     * instance, and runs only once, when SingletonHolder is first loaded.
     */
    private RiskDataMmkv() {
        MmkvUtil.initialize(SystemUtils.getApplication());
        mMmkvUtil = MmkvUtil.getInstance(RISK_DATA_MMKV);
    }

    public String getString(String key ) {
        if (!TextUtils.isEmpty(key)) {
            return mMmkvUtil.getString(key);
        }
        return EMPTY_DATA;
    }

    public void setString(String key,String value) {
        // Empty values are dropped rather than stored, so setString cannot clear a key; remove
        // does that.
        if (!TextUtils.isEmpty(key)&&!TextUtils.isEmpty(value)) {
            mMmkvUtil.putString(key,value);
        }
    }

    public int getInteger(String key,int defaultValue) {
        if (!TextUtils.isEmpty(key)) {
            return mMmkvUtil.getInt(key,defaultValue);
        }
        return defaultValue;
    }

    public void setInteger(String key,int integer) {
        if (!TextUtils.isEmpty(key)) {
            mMmkvUtil.putInt(key,integer);
        }
    }

    public void remove(String key) {
        if (!TextUtils.isEmpty(key)) {
            mMmkvUtil.remove(key);
        }
    }

    /**
     * The JVM initializes this holder only on first access to INSTANCE, and class initialization
     * runs once even when several threads call getInstance() together, so no locking is needed.
     */
    static class SingletonHolder {

        private static final RiskDataMmkv INSTANCE = new RiskDataMmkv();

        private SingletonHolder() {
        }
    }
}
