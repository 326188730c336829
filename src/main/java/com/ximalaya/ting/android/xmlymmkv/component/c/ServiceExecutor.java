/*
 * Runs background work on one shared fixed pool of ten named threads, and resolves a service class
 * by name, accepting it only if it extends MmkvValueInfoCentreService.
 */
package com.ximalaya.ting.android.xmlymmkv.component.c;

import com.tencent.mmkv.MMKV;
import com.ximalaya.ting.android.xmlymmkv.component.MmkvValueInfoCentreService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务启动辅助类
 */
public final class ServiceExecutor {

    /*
     * 线程池，用于执行异步任务，线程数为10
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(10,
            new NamedThreadFactory());

    /*
     * MMKV实例
     */
    private static MMKV store = null;
    /*
     * 计数器
     */
    private static int counter=0;

    private static final class NamedThreadFactory implements ThreadFactory {

        /**
         * Static, so numbering continues across factory instances; threads are named
         * Thread_XmMmkv_1, Thread_XmMmkv_2 and so on.
         */
        private static final AtomicInteger threadNumber = new AtomicInteger(1);

        /**
         * creates a new thread
         *
         * @param runnable the target runnable
         * @return return the generated new thread
         */
        @Override
        public final Thread newThread(Runnable runnable) {

            String threadName = "Thread_XmMmkv_" + threadNumber.getAndIncrement();

            return new Thread(runnable, threadName);
        }

    }

    /*
     * 服务类加载器
     */
    public static <T extends MmkvValueInfoCentreService> Class<T> loadServiceClass(String className) {
        // Returns null for a null name, an unknown class, or a class that is not a
        // MmkvValueInfoCentreService subtype.
        if (className == null) {
            return null;
        }
        try {
            Class<?> clazz = Class.forName(className);
            if (clazz != null && MmkvValueInfoCentreService.class.isAssignableFrom(clazz)) {
                // The cast is unchecked; the caller's T is not verified beyond the base-type check
                // above.
                return (Class<T>) clazz;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    /*
     * 提交任务到线程池
     */
    public static final void execute(Runnable runnable) {
        // When all ten threads are busy, further tasks wait in the pool's queue instead of
        // starting new threads.
        executor.execute(runnable);
    }

}
