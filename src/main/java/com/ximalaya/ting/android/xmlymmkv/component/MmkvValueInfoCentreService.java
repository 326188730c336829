package com.ximalaya.ting.android.xmlymmkv.component;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.ximalaya.ting.android.xmlymmkv.MmkvValueOperation;
import com.ximalaya.ting.android.xmlymmkv.aidlbean.ValueInfo;
import com.ximalaya.ting.android.xmlymmkv.component.a.ClientPlaceholder;
import com.ximalaya.ting.android.xmlymmkv.component.b.ServiceState;
import com.ximalaya.ting.android.xmlymmkv.cache.KvMarker;

import java.util.ArrayList;
import java.util.List;

/**
 * @Desc Service with logical control and configuration information,
 *        used to manage and synchronize MMKV content between processes.
 *        处理控制和配置信息的Service，用于不同进程之间mmkv内容的管理与同步
 */
public class MmkvValueInfoCentreService extends Service{

    /**
     * Process reusable status information.
     * 进程可复用的状态信息
     */
    private static ServiceState sharedState = new ServiceState();

    /**
     * Reference to client listening.
     * 客户端监听引用
     */
    private ClientPlaceholder valueListener;

    /**
     * The binder of service.
     * Service的binder
     */
    private Binder binder;

    /**
     * To determine if it is bound.
     *
     * @return - if is bound return true, else return false.
     */
    public static boolean isBound() {
        /* 是否bind成功 */
        return sharedState.bound.get();
    }

    /**
     * To get ServiceName.
     *
     * @return - ServiceName, or null if no service class is set.
     */
    public static String getServiceName() {
        // Returns null until serviceClass is set.
        ServiceState state = sharedState;
        if (state.serviceClass == null) {
            return null;
        }
        return state.serviceClass.getName();
    }

    /**
     * The Constructor of service.
     * 构造函数
     */
    public MmkvValueInfoCentreService() {
        // Each service instance builds its own binder, while sharedState is static and shared by
        // all instances in the process.
        binder = new MmkvValueOperation.Stub() {
            /**
             * 如果需要其他进程的业务方可以从这里获取到需要关心的key；业务方可依据需要自行设计关心方式等
             * @return 客户端关心的key列表
             * @throws RemoteException
             */
            @Override
            public List<String> getCaredKeys() throws RemoteException {
                // A new list is returned, so callers get a snapshot and cannot change cachedKeys.
                List<String> list = new ArrayList<>();
                list.addAll(sharedState.cachedKeys);
                return list;
            }

            /**
             * 通知该process内MMKV的变化
             * @param info 变化的内容
             * @throws RemoteException
             */
            @Override
            public void notifyValueChange(ValueInfo info) throws RemoteException {

                if (info == null || valueListener == null) {
                    return;
                }
                ServiceState state = sharedState;
                if (info.bundle == null || state == null) {
                    return;
                }
                Bundle data = info.bundle;
                String key = data.getString("value_info_key", null);
                if (key == null) {
                    return;
                }
                // info.needsSync skips the cachedKeys filter, so forced changes are handled even for
                // keys this process does not cache.
                if (info.needsSync || state.cachedKeys.contains(key)) {
                    data.getInt("value_info_action_type", 0);
                    data.getString("value_info_file_name", null);
                    if (key == null || state == null || state.listeners == null || state.listeners.size() == 0) {
                        return;
                    }
                    for (KvMarker marker : state.listeners) {
                    }
                }
            }
        };
        valueListener = new ClientPlaceholder();
    }

    /**
     * Records this service's own class and requests a bind for it before super.onCreate.
     */
    @Override
    public void onCreate() {
        sharedState.serviceClass = getClass();
        // 发送绑定本服务的广播
        MmkvControlBroadCastReceiver.sendBindBroadcast(this, getServiceName());
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The receiver answers an introduction broadcast by resending the bind request only while
        // this flag is true.
        sharedState.bound.set(true);
        return this.binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The default onUnbind returns false, so onRebind is not called when clients bind again.
        sharedState.bound.set(false);
        return super.onUnbind(intent);
    }
}
