/*
 * Reads a system property by key, passing defaultValue on to PropertyUtil.get.
 */
package com.ximalaya.ting.android.xmutil;

/**
 * Settings read from the system.
 */
public class CacheSettings {
    public static String getSystemProperty(String key, String defaultValue) {
        return PropertyUtil.get(key, defaultValue);
    }
}
