/*
 * Objects that take a value through bind and export their fields as a map.
 */
package com.ximalaya.android.sleeping.statistics.adapter;

import java.util.Map;

public interface Reportable<T> {
    void bind(T t);
    Map<String, Object> toMap();
}
