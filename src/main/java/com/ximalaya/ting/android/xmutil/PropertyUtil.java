/*
 * Reads a system property by looking up android.os.SystemProperties.get(key, default) through
 * reflection on every call. Any failure, including a missing class or method or an exception from
 * the call, yields defaultValue; so does an empty result.
 */
package com.ximalaya.ting.android.xmutil;

import java.lang.reflect.Method;

/**
 * Reads Android system properties (android.os.SystemProperties, reached by reflection).
 */
public class PropertyUtil {
    /** The property's value, or defaultValue when it is unset, empty or cannot be read. */
    public static String get(String key, String defaultValue) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            String value = (String) get.invoke(null, key, defaultValue);
            return value == null || value.length() == 0 ? defaultValue : value;
        } catch (Throwable t) {
            return defaultValue;
        }
    }
}
