/*
 * Holds the shared state for connections to the central service: one flag, one remote operation
 * object and one cared-key set per connection key, plus the union of all cared keys and this
 * process's pid. Every collection is a concurrent type, because binder callbacks and pool threads
 * both touch them.
 */
package com.ximalaya.ting.android.xmlymmkv.component.b;

import com.ximalaya.ting.android.xmlymmkv.MmkvValueOperation;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 服务注册表类，用于保持各个连接与AIDL服务的操作类映射关系
 */
public final class ServiceRegistry {

    // 所有连接关注的key合集
    public Set<String> keys;

    // 全局状态的flag
    public AtomicBoolean ready;

    // 连接状态flag的管理注册表
    public Map<String, AtomicBoolean> flags;

    // 各连接对应的AIDL服务操作对象
    public Map<String, MmkvValueOperation> operations;

    // 每个连接关注的key集合，连接断开或进程死亡时移除
    public Map<String, Set<String>> keysByProcess;

    // 当前进程的进程号，在多进程写入通信时，可用于区分消息的来源进程
    public int pid;

    public ServiceRegistry() {
        super();
        keys = new ConcurrentSkipListSet<>();
        ready = new AtomicBoolean(false);
        flags = new ConcurrentHashMap<>();
        operations = new ConcurrentHashMap<>();
        keysByProcess = new ConcurrentHashMap<>();
        pid = android.os.Process.myPid();
    }

    /*
     * 刷新总key管理表，将各连接的Keys表合并后更新入总key表中
     */
    public final void refreshKeys() {

        // The union is built in a local set first and only then copied into keys, replacing
        // whatever keys it held before; for example, {a,b} and {b,c} give {a,b,c}.
        Set<String> combination = new HashSet<>();

        for (Set<String> localKeys : keysByProcess.values()) {
            if (!(localKeys == null)) {
                combination.addAll(localKeys);
            }
        }

        keys.clear();
        keys.addAll(combination);
    }
}
