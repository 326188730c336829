/*
 * Pushes a single key change in a KV file out to the processes connected through the registry. A
 * NotifyJob captures the file name, key and action. When it runs, usually on a pool thread, it
 * packs them into a Bundle inside a ValueInfo stamped with this process's pid and the current
 * time. dispatch then calls notifyValueChange on each stored MmkvValueOperation whose connection
 * cares about the key, or on every one when broadcast is set.
 */
package com.ximalaya.ting.android.xmlymmkv.component.a;

import android.os.Bundle;

import com.ximalaya.ting.android.xmlymmkv.MmkvValueOperation;
import com.ximalaya.ting.android.xmlymmkv.listener.ValueAction;
import com.ximalaya.ting.android.xmlymmkv.aidlbean.ValueInfo;
import com.ximalaya.ting.android.xmlymmkv.component.b.ServiceRegistry;
import com.ximalaya.ting.android.xmutil.Logger;

/**
 * 值变更通知管理器，用于KV文件变更时通知其他进程
 */
public final class ValueChangeNotifier {

    /*
     * 服务注册表，储存连接键与AIDL服务操作类对应关系
     */
    ServiceRegistry registry;

    public ValueChangeNotifier(ServiceRegistry registry) {
        super();
        this.registry = registry;
    }

    /*
     * 变更通知工作类，配合线程池使用
     */
    public class NotifyJob implements Runnable {

        /*
         * 当KV变化时在此记录变化的文件名称
         */
        private String fileName;

        /*
         * 当KV变化时在此记录变化的索引键
         */
        private String key;

        /*
         * 当KV变化时在此保存变化的动作
         */
        private ValueAction action;

        /*
         * 是否通知所有连接
         */
        private boolean broadcast;

        /**
         * broadcast starts false, so a job built here sends only to connections that registered
         * the key.
         */
        public NotifyJob(String fileName, String key, ValueAction action) {
            this.fileName = fileName;
            this.key = key;
            this.action = action;
            this.broadcast = false;
        }

        /*
         * 将变更构造成ValueInfo对象并分发
         */
        @Override
        public void run() {
            // 构造一个ValueInfo
            ValueInfo valueInfo = new ValueInfo();
            // 装填数据包
            Bundle bundle = new Bundle();
            bundle.putString("value_info_file_name", fileName);
            bundle.putString("value_info_key", key);
            // Actions map to type codes SAVE 1, DELETE 2 and UPDATE 3; a null or any other action
            // leaves the type out of the bundle.
            if (ValueAction.SAVE.equals(action)) {
                bundle.putInt("value_info_action_type", 1);
            } else if (ValueAction.DELETE.equals(action)) {
                bundle.putInt("value_info_action_type", 2);
            } else if (ValueAction.UPDATE.equals(action)) {
                bundle.putInt("value_info_action_type", 3);
            }
            // 填入来源进程号与时间戳
            valueInfo.valueType = registry.pid;
            valueInfo.timeStamp = System.currentTimeMillis();
            valueInfo.bundle = bundle;
            // 标记是否广播给所有连接
            valueInfo.needsSync = broadcast;
            // 分发changedValueInfo
            dispatch(key, valueInfo, broadcast);
        }

        /*
         * 执行通知操作，将值变更通知给关注该key的其他进程
         */
        private boolean dispatch(String key, ValueInfo valueInfo, boolean broadcast) {
            // A null key cannot be matched against any cared set, so nothing is sent and false is
            // returned.
            if (key == null) {
                return false;
            }
            if (broadcast) {
                for (MmkvValueOperation operation : registry.operations.values()) {
                    if (operation != null) {
                        try {
                            operation.notifyValueChange(valueInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.log(e);
                        }
                    }
                }
            } else {
                // Example: operations holds p1 and p2, and keysByProcess maps p1 to {a} and p2 to
                // {b}; a change to a reaches only p1.
                for (String processName : registry.operations.keySet()) {
                    if (processName != null
                            && registry.keysByProcess.containsKey(processName)
                            && registry.keysByProcess.get(processName).contains(key)) {
                        MmkvValueOperation operation = registry.operations.get(processName);
                        if (operation != null) {
                            try {
                                // A failing remote call is logged and the loop moves on, so one
                                // dead process does not stop the others from being notified.
                                operation.notifyValueChange(valueInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.log(e);
                            }
                        }
                    }
                }
            }
            // true means only that the key was non-null, not that any process was notified.
            return true;
        }
    }
}
