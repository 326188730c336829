package com.ximalaya.ting.android.xmlymmkv.component;

import com.ximalaya.ting.android.xmlymmkv.component.a.ClientConnectionManager;
import com.ximalaya.ting.android.xmlymmkv.component.a.ValueChangeNotifier;
import com.ximalaya.ting.android.xmlymmkv.component.b.ServiceRegistry;

/**
 * @Desc The management class of MMKV logic components is mainly
 *        responsible for the management of components and logical control.
 *        MMKV逻辑组件核心管理类，主要承接组件的管理与逻辑调度。
 */
public final class MmkvComponentManager {

    /**
     * Registration information record of the current process Service.
     * 当前进程Service的注册信息记录
     */
    public ServiceRegistry registry;

    /**
     * Determine if the bound client business process information
     * is recorded and represent the information.
     * <p>
     * 判断绑定的客户端业务进程信息记录与表达信息存储
     */
    ClientConnectionManager recordStore;

    /**
     * To notifier.
     * 通知类
     */
    public ValueChangeNotifier notifier;

    /**
     * The constructor is private, so registry is created exactly once per process.
     */
    private MmkvComponentManager() {
        registry = new ServiceRegistry();
    }

    /**
     * The instance of Holder.
     */
    public static final class InstanceHolder {

        /**
         * The holder class builds the instance when it is first loaded, and JVM class
         * initialisation makes that creation thread-safe.
         */
        private static final MmkvComponentManager instance = new MmkvComponentManager();

        public static MmkvComponentManager getInstance() {
            return instance;
        }
    }

}
