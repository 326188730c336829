/*
 * Three kinds of change, passed with a key to change notifications.
 */
package com.ximalaya.ting.android.xmlymmkv.listener;

/**
 * Kind of change made to a key, handed with the key to the change notifier.
 */
public enum ValueAction {
    SAVE,
    DELETE,
    UPDATE
}
