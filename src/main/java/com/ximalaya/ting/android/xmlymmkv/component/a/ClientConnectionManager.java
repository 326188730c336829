/*
 * Tracks the binding to the central service for each connection key. acquireFlag hands out one
 * shared AtomicBoolean per key, and a ConnectionListener built with that flag and key flips it on
 * connect and disconnect. On connect, the listener wraps the binder as an MmkvValueOperation,
 * stores it and the remote side's cared keys in the registry under the key, and refreshes the
 * combined key set. On disconnect or binder death those entries are removed again. The registry is
 * a static field, so every instance and listener works against the last registry passed to the
 * constructor.
 */
package com.ximalaya.ting.android.xmlymmkv.component.a;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ximalaya.ting.android.xmlymmkv.MmkvValueOperation;
import com.ximalaya.ting.android.xmlymmkv.component.b.ServiceRegistry;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 维系与中心服务连接的管理器
 */
public final class ClientConnectionManager {

    /*
     * 获取flag时使用的锁对象
     */
    private final Object lock = new Object();

    /*
     * 中心服务绑定服务状态注册表
     */
    static ServiceRegistry registry;

    public ClientConnectionManager(ServiceRegistry registry) {
        super();
        // This overwrites the shared static, so constructing a second manager redirects all
        // existing listeners to the new registry.
        ClientConnectionManager.registry = registry;
    }

    /*
     * 获取唯一的，与key对应的bound状态通知flag。保证key相同时只能获取同一个flag实例。
     */
    public final AtomicBoolean acquireFlag(String key) {
        // Without a key or a registry there is nothing to share, so a fresh flag that already
        // reads true is returned and nothing is recorded.
        if (key == null || registry == null) {
            return new AtomicBoolean(true);
        }
        // The lock makes the check and the put one step, so two callers with the same key cannot
        // each store their own flag and end up holding different instances.
        synchronized (lock) {
            if (!registry.flags.containsKey(key)) {
                registry.flags.put(key, new AtomicBoolean(false));
            }
            return registry.flags.get(key);
        }
    }

    /*
     * 用于连接中心服务的链接类
     */
    public final class ConnectionListener implements ServiceConnection {

        /*
         * 表示绑定状态的flag变量
         */
        private AtomicBoolean connected;

        /*
         * 该连接在注册表中的键
         */
        private String key;

        public ConnectionListener(AtomicBoolean connected, String key) {
            super();
            this.connected = connected;
            this.key = key;
        }

        /*
         * 当服务连接时，将服务的IBinder对象转换成操作类对象储存在注册表中，并记录其关注的key
         */
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {

            // 当连接状态为未连接时置为已连接，并建立binder对象的远程代理
            if (connected != null
                    && connected.compareAndSet(false, true)) {

                // 得到AIDL服务的对象
                MmkvValueOperation mmkvValueOperation = MmkvValueOperation.Stub.asInterface(service);
                // 将AIDL服务的操作对象保存于注册表
                if (registry != null) {
                    // Stored under the same key as the flag, so a later disconnect or binder death
                    // with that key removes exactly this entry.
                    registry.operations.put(key, mmkvValueOperation);

                    Set<String> caredKeys = new ConcurrentSkipListSet<>();
                    try {
                        // If the remote call fails, the set stays empty but is still stored, so
                        // the connection is registered with no cared keys.
                        caredKeys.addAll(mmkvValueOperation.getCaredKeys());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.log(e);
                    }
                    registry.keysByProcess.put(key, caredKeys);
                    // 关注的key非空时才刷新总表
                    if (caredKeys.size() != 0) {
                        registry.refreshKeys();
                    }
                }

                // 将AIDL服务异常停止时的回收逻辑绑定，注册表回收对象
                try {
                    service.linkToDeath(new IBinder.DeathRecipient() {
                        @Override
                        public void binderDied() {
                            if (registry != null) {
                                registry.operations.remove(key);
                                registry.keysByProcess.remove(key);
                            }
                        }
                    }, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.log(e);
                }
            }

        }

        /*
         * 服务连接中断时的回调函数，将注册表清除，并保证flag为断开状态
         */
        @Override
        public final void onServiceDisconnected(ComponentName name) {
            // 只有连接成功后执行清除操作
            if (connected != null
                    && connected.compareAndSet(true, false)) {
                if (!(registry == null)) {
                    // Cleanup runs only for a connection that passed the false-to-true check in
                    // onServiceConnected, and the flag ends false so the next connect is accepted
                    // again.
                    registry.operations.remove(key);
                    registry.keysByProcess.remove(key);
                    registry.refreshKeys();
                }
            } else if (connected != null) {
                connected.set(false);
            }
        }
    }
}
