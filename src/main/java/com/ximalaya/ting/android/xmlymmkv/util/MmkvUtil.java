package com.ximalaya.ting.android.xmlymmkv.util;

import android.content.Context;

import com.ximalaya.ting.android.encryptservice.EncryptUtil;
import com.ximalaya.ting.android.xmlymmkv.MmkvException;
import com.ximalaya.ting.android.xmutil.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/***
 * @Description Provides interfaces for operations such as saving, querying,
 *              and deleting.
 *              提供存入、查询、删除等操作的接口
 */
public final class MmkvUtil extends MmkvInstanceBase{

    /**
     * The context is application's context.
     * 应用程序的（全局）上下文
     */
    private static Context appContext;

    /**
     * The cache of MmkvUtil instances, key is the MMKV name and the value is MMKVUtil.
     * 缓存MMKVUtil实例的地方，key是MMKV名字，value是MMKVUtil实例
     */
    protected static Map<String, MmkvUtil> instances = new ConcurrentHashMap<>();

    /**
     * Initializes the application context.
     * 初始化应用程序（全局）上下文；在使用MMKVUtil存读功能前需要先初始化
     *
     * @param context: context is application context.
     */
    public static void initialize(Context context) {

        // The application context is stored when there is one, falling back to the given context.
        // It is reassigned only when it differs from the stored one. EncryptUtil is initialised on
        // every non-null call.
        if (context != null) {
            if (appContext == null || !appContext.equals(context.getApplicationContext())) {
                if (context.getApplicationContext() != null) {
                    appContext = context.getApplicationContext();
                } else {
                    appContext = context;
                }
            }
            EncryptUtil.getInstance().init(appContext);
        } else {
            // A null context is only logged. The exception is caught right here, never reaches the
            // caller, and appContext keeps its earlier value.
            try {
                throw new MmkvException("MMKVUtil hasn't been initialized, the context in method \"initialize\" is null.");
            } catch (MmkvException e) {
                Logger.e("XmMMKV_MMKVUtil", "Method: initialize. Exception Message: " + e.getMessage());
            }
        }

    }

    /**
     * Gets a MMKVUtil instance with the mmkvName.<br/>
     * If the instance is new, the MMKV instance named with the given name will be created.
     *
     * @param mmkvName:given name of the MMKV instance to be created.
     * @return MMKVUtil: a MMKVUtil instance created with the appContext and mmkvName.
     */
    public static MmkvUtil getInstance(String mmkvName) {
        // A null mmkvName throws NullPointerException from the ConcurrentHashMap lookups, since
        // that map rejects null keys.
        return obtainInstance(mmkvName);
    }


    /**
     * Gets a MMKVUtil instance with the mmkvName.<br/>
     * If the instance is new, the MMKV instance named with the given name will be created.
     *
     * @param mmkvName:given name of the MMKV instance to be created.
     * @return MMKVUtil: a MMKVUtil instance created with the appContext and mmkvName.
     */
    private static MmkvUtil obtainInstance(String mmkvName) {

        // Missing initialisation is only logged and execution continues. With a null appContext
        // the MmkvUtil constructor returns at its null check, so no receiver is registered.
        if (appContext == null) {
            try {
                throw new MmkvException("MMKVUtil hasn't been initialized, call MMKVUtil.initialize() first!");
            } catch (MmkvException e) {
                Logger.e("XmMMKV_MMKVUtil", "Method: getInstance. Exception Message: " + e.getMessage());
            }
        }

        /* 如果instances里缓存中没有相应mmkvName的实例，则新建一个实例 */
        if (!instances.containsKey(mmkvName)) {

            /* 如果mmkvInstances中有相应的mmkv实例，则不用新建，否则需创建相应的mmkv实例 */
            if (!mmkvInstances.containsKey(mmkvName) || mmkvInstances.get(mmkvName) == null) {
                // A BaseMmkv already cached under this name is reused rather than rebuilt.
                createMmkv(appContext, mmkvName);
            }

            if (appContext == null) {
                try {
                    throw new MmkvException("MMKVUtil hasn't been initialized, call MMKVUtil.initialize() first!");
                } catch (MmkvException e) {
                    Logger.e("XmMMKV_MMKVUtil", "Method: getInstance. Exception Message: " + e.getMessage());
                }
            }

            MmkvUtil mmkvUtil = new MmkvUtil(appContext);
            // The wrapper is attached after construction. Until then every BaseMmkvUtil method
            // logs and does nothing.
            mmkvUtil.mmkv = mmkvInstances.get(mmkvName);
            instances.put(mmkvName, mmkvUtil);
        }

        // Repeated calls with the same name return the same cached MmkvUtil.
        return instances.get(mmkvName);
    }

//////////////////////////////////////////////////private分割线////////////////////////////////////////////////////

    /**
     * Constructor to create an instance of a MMKVUtil.
     * Need to call the "initialize()" method first.
     * 构造函数，创建一个MMKVUtil实例，调用前需要先调用initialize()方法初始化
     *
     * @param context: context is application's context.
     */
    private MmkvUtil(Context context) {
        /* 往父类中传上下文 */
        super(context);
    }
}
