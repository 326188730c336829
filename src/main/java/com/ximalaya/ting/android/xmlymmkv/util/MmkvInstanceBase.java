package com.ximalaya.ting.android.xmlymmkv.util;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import com.ximalaya.ting.android.xmlymmkv.BaseMmkv;
import com.ximalaya.ting.android.xmlymmkv.component.MmkvComponentManager;
import com.ximalaya.ting.android.xmlymmkv.component.MmkvControlBroadCastReceiver;
import com.ximalaya.ting.android.xmlymmkv.component.a.ValueChangeNotifier;
import com.ximalaya.ting.android.xmlymmkv.component.c.ServiceExecutor;
import com.ximalaya.ting.android.xmlymmkv.listener.KeyChangeListener;
import com.ximalaya.ting.android.xmlymmkv.listener.ValueAction;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Desc Define some internal interfaces in the MMKV instance base class for
 *       the constructor's use.
 *       在MMKV实例基类中定义部分内部接口供构造函数使用
 */
public abstract class MmkvInstanceBase extends BaseMmkvUtil {

    /**
     * The cache of mmkv instances, key is the MMKV name and the value is the MMKV
     * 缓存mmkv实例的地方，key是MMKV名字，value是MMKV实体类
     */
    protected static Map<String, BaseMmkv> mmkvInstances = new ConcurrentHashMap<>();

    /**
     * Every instance shares the process-wide manager, whose registry.ready flag gates receiver
     * registration.
     */
    private MmkvComponentManager componentManager = MmkvComponentManager.InstanceHolder.getInstance();

    /**
     * To do initialization of mmkv.
     *
     * @param context  - context is application's context
     * @param mmkvName - mmkvName is name of mmkv.
     */
    protected static void createMmkv(Context context, String mmkvName) {
        // The listener captures mmkvName, so save and delete events are reported against the store
        // they came from.
        BaseMmkv mmkv = new BaseMmkv(context, mmkvName, null, new KeyChangeListener() {
            @Override
            public final void onKeySaved(String key) {
                dispatchValueChange(ValueAction.SAVE, mmkvName, key);
            }

            @Override
            public final void onKeyDeleted(String key) {
                dispatchValueChange(ValueAction.DELETE, mmkvName, key);
            }
        });
        // put replaces any BaseMmkv already cached under this name. MmkvUtil calls this only when
        // the entry is absent or null.
        mmkvInstances.put(
                mmkvName,
                mmkv
        );

    }

    /**
     * Constructor to create an instance of a MMKVUtil.
     * Need to call the "initialize()" method first.
     * 构造函数，创建一个MMKVUtil实例，调用前需要先调用initialize()方法初始化
     *
     * @param context: context is application's context.
     */
    public MmkvInstanceBase(Context context) {
        // Only an application context gets past these checks. compareAndSet flips ready from false
        // to true for the first caller only, so the receiver is registered and the introduction
        // sent at most once per process.
        if (context == null) {
            return;
        }
        if (!context.equals(context.getApplicationContext())) {
            return;
        }

        if (context != null && context == context.getApplicationContext() && componentManager.registry.ready.compareAndSet(false, true)) {

            // 注册控制通信Receiver
            IntentFilter filter = MmkvControlBroadCastReceiver.buildIntentFilter(context);
            if (filter != null) {
                // From Android 13 a runtime receiver must declare its export state.
                // RECEIVER_NOT_EXPORTED keeps other apps from delivering to it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    context.registerReceiver(new MmkvControlBroadCastReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    context.registerReceiver(new MmkvControlBroadCastReceiver(), filter);
                }
            }

            // 发送通信介绍广播
            MmkvControlBroadCastReceiver.sendIntroductionBroadcast(context);
        }
    }

    /**
     * Dispatches a change of a cared key to the notifier.
     * 若key是被关心的key，则交给通知类异步通知
     */
    private static void dispatchValueChange(ValueAction action, String mmkvName, String key) {
        // Only keys in registry.keys are dispatched; changes to other keys are dropped. The
        // notifier is created on the first cared change.
        MmkvComponentManager manager = MmkvComponentManager.InstanceHolder.getInstance();
        if (manager.registry.keys.contains(key) && key != null && manager.registry.keys.contains(key)) {
            if (manager.notifier == null) {
                manager.notifier = new ValueChangeNotifier(manager.registry);
            }
            ValueChangeNotifier notifier = manager.notifier;
            if (key != null) {
                // Each change becomes its own NotifyJob, carrying store name, key and action, and
                // is handed to ServiceExecutor.
                ServiceExecutor.execute(notifier.new NotifyJob(mmkvName, key, action));
            }
        }
    }
}
