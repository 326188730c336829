/*
 * Creates single-thread executors whose worker thread carries a caller-chosen name, and computes
 * pool sizing values from the processor count once when the class loads.
 */
package com.ximalaya.ting.android.openplatform.util;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;

public final class ExecutorUtil {

    private static final int CPU_COUNT;
    private static final int CORE_POOL_SIZE;
    private static final int MAXIMUM_POOL_SIZE;
    private static final BlockingQueue<Runnable> POOL_WORK_QUEUE;

    static {
        AppMethodBeat.i(39633);
        CPU_COUNT = Runtime.getRuntime().availableProcessors();
        // Core size is one less than the processor count, kept between 2 and 4, so 8 processors
        // give 4 and 2 give 2. The maximum is twice the count plus one, which is 17 for 8.
        CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
        MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
        POOL_WORK_QUEUE = new LinkedBlockingQueue<>();
        AppMethodBeat.o(39633);
    }

    public static ExecutorService createNamedExecutor(final String threadName) {
        AppMethodBeat.i(39632);
        // Every thread this factory makes gets the same name. The caller owns the returned
        // executor, and its one thread stays alive once started until the executor is shut down.
        ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                AppMethodBeat.i(40234);
                Thread result = new Thread(runnable, threadName);
                AppMethodBeat.o(40234);
                return result;
            }
        });
        AppMethodBeat.o(39632);
        return executor;
    }
}
