/*
 * Callback notified with the key whenever a store saves or deletes it.
 */
package com.ximalaya.ting.android.xmlymmkv.listener;

/**
 * Description: key变化监听器
 */
public interface KeyChangeListener {

    void onKeySaved(String key);

    void onKeyDeleted(String key);

}
