/*
 * Holds one process-wide MapSingleton, created lazily when InstanceHolder loads, exposing a shared
 * volatile cache map.
 */
package com.ximalaya.ting.android.openplatform.manager;

import java.util.Map;

public final class MapSingleton {

    /**
     * 静态内部类
     */
    public static final class InstanceHolder {
        public static MapSingleton instance = new MapSingleton();
    }

    private MapSingleton() {
    }

    public volatile Map<String,Object> cache;

}
