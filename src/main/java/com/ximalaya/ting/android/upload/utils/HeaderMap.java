/*
 * Wraps a LinkedHashMap behind put, get and forEach. put returns the map for chaining, and forEach
 * walks entries in first-insertion order.
 */
package com.ximalaya.ting.android.upload.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request headers in the order they were put; a later put replaces the value.
 */
public class HeaderMap {
    private final Map<String, Object> map = new LinkedHashMap<>();

    public interface EntryConsumer {
        void accept(String key, Object value);
    }

    public HeaderMap put(String key, Object value) {
        // A null key or value is dropped silently, so put(k, null) never removes an earlier value;
        // replacing a value keeps the key's original position.
        if (key != null && value != null) {
            map.put(key, value);
        }
        return this;
    }

    public Object get(String key) {
        return map.get(key);
    }

    public void forEach(EntryConsumer consumer) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            consumer.accept(entry.getKey(), entry.getValue());
        }
    }
}
