/*
 * Holds mutable state for the central service: its class, started and bound flags, a list of
 * KvMarker entries and a set of cached keys, with the collections in thread-safe containers.
 */
package com.ximalaya.ting.android.xmlymmkv.component.b;

import com.ximalaya.ting.android.xmlymmkv.cache.KvMarker;
import com.ximalaya.ting.android.xmlymmkv.component.MmkvValueInfoCentreService;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 服务状态记录类
 */
public final class ServiceState {

    /**
     * Not set by the constructor, so it stays null until assigned.
     */
    public Class<? extends MmkvValueInfoCentreService> serviceClass;
    // 开始状态管理
    private AtomicBoolean started;

    // 连接状态管理
    public AtomicBoolean bound;

    public List<KvMarker> listeners;

    // 缓存的key集合
    public Set<String> cachedKeys;

    public ServiceState() {

        listeners = new CopyOnWriteArrayList<>();
        cachedKeys = new ConcurrentSkipListSet<>();

        bound = new AtomicBoolean(false);
        started = new AtomicBoolean(false);

    }

}
