/*
 * Samples process memory on a schedule: MemorySampleTask gathers heap, native heap, PSS, open file
 * descriptor and thread counts into a MemData and posts it as message 0 to a Handler on the main
 * looper. On the main thread the callback logs a MemInfo built with the previous sample time. When
 * heap usage rate or used bytes pass their thresholds, it calls ActivityThreadTrimmer.trimMemory
 * at most once per minute. It then checks LeakMonitor. With auto dump on, it raises the leak
 * threshold past the current leaked count, dumps the heap, writes the leaked keys beside the dump
 * and starts analysis; with auto dump off it only sets the pending flag. stop cancels the
 * externally assigned sampleFuture.
 */
package com.ximalaya.ting.android.memorymonitor;

import android.content.Context;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.mm.internal.ActivityThreadTrimmer;
import com.ximalaya.ting.android.mm.internal.ThreadInspector;
import com.ximalaya.ting.android.mm.internal.analyzer.XmLeakAnalysisService;
import com.ximalaya.ting.android.mm.model.MemData;
import com.ximalaya.ting.android.mm.model.MemInfo;
import com.ximalaya.ting.android.mm.watcher.LeakWatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 用来对应用内存数据进行采样，每隔一段时间采集一次内存数据。
 * 数据包括虚拟机内存、原生堆内存、当前进程的Pss占用内存、线程数目、文件描述符数目。
 * 采样结果通过主线程的Handler处理。
 */
final class AppMemorySampler {
    /**
     * Two minutes, 120000 ms; it replaces a too-short interval when auto dump is off.
     */
    static final long defaultInterval = TimeUnit.MINUTES.toMillis(2);
    private static final long minInterval = TimeUnit.MINUTES.toMillis(2);
    /**
     * One minute between trimMemory calls, shared by both threshold branches through lastDumpTime.
     */
    private static final long triggerCooldown = TimeUnit.MINUTES.toMillis(1);
    /**
     * Assigned outside this class; null means stop has nothing to cancel.
     */
    ScheduledFuture sampleFuture;
    IModuleLogger logger;//日志记录对象
    /**
     * Compared in bytes with getDvmHeapUsed; a value of 0 or below disables this check.
     */
    private double heapUsedThreshold;//堆内存使用量阈值，和采样得到的dvmHeapUsed做对比
    private double usageRateThreshold;//使用率阈值，和采样得到的堆内存使用率做对比
    long sampleInterval;
    private Handler handler;//在主线程处理采样结果
    /**
     * Time of the last trimMemory call; starting at 0 lets the first over-threshold sample trim at
     * once.
     */
    private long lastDumpTime = 0;
    /**
     * 0 until the first sample is handled, and passed to MemInfo before being updated.
     */
    long lastSampleTime = 0;//上一次采样的时刻
    long startTime;//startSampling的时刻

    /**
     * 采样任务，采样结果通过handler发送到主线程处理
     */
    class MemorySampleTask implements Runnable {
        @Override
        public void run() {
            Log.i("AppMemorySampler", "MemorySampleTask run");
            //总体内存信息
            MemData memData = new MemData();

            //开始采集
            long startTime = System.currentTimeMillis();
            //虚拟机最大内存占用数和当前数
            long totalMemInByte = Runtime.getRuntime().maxMemory();
            // Used bytes are the current heap size minus its free part; maxMemory above is the
            // ceiling the heap can grow to.
            long dvmUseInByte = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
            //原生堆内存
            long nhTotal = Debug.getNativeHeapSize();// API level 1
            long nhUse = Debug.getNativeHeapAllocatedSize();// API level 1
            long nhFree = Debug.getNativeHeapFreeSize();// API level 1

            memData.dvmHeap(totalMemInByte, dvmUseInByte);//保存数据
            memData.setTotalPss(Debug.getPss());//当前进程的Pss

            memData.nativeHeap(nhTotal, nhUse, nhFree);//保存数据

            memData.setFdCount(ThreadInspector.countOpenFds());//文件描述符数目

            // count threads number
            int[] thread = new int[3];
            // thread[0] counts all threads, thread[1] daemons and thread[2] the rest; null entries
            // are skipped, and a null array leaves all three at 0.
            Thread[] threadList = ThreadInspector.getSystemThreads();
            if (threadList != null) {
                for (Thread thread1 : threadList) {
                    if (thread1 != null) {
                        if (thread1.isDaemon()) {
                            ++thread[1];
                        }
                        ++thread[0];
                    }
                }
                // For example, 40 threads of which 12 are daemons gives 28 user threads.
                thread[2] = thread[0] - thread[1];
            }

            memData.setThreadCount(thread[0]);//总的线程数量
            memData.setDaemonThreadCount(thread[1]);//守护线程数量
            memData.setUserThreadCount(thread[2]);//用户线程数量
            memData.setDuration(System.currentTimeMillis() - startTime);//采集本次数据所用时间

            // what 0 is the only code the callback acts on; the MemData travels in obj.
            Message message = handler.obtainMessage(0);
            message.obj = memData;
            message.sendToTarget();
        }
    }


    /**
     * Construct the instance of AppMemorySampler.
     *
     * @param usageRateThreshold If dvmHeapUsed / dvmHeapTotal is over usageRateThreshold,
     *                           then we will shrink memory.
     * @param heapUsedThreshold  If dvmHeapUsed size (in byte) is over heapUsedThreshold,
     *                           then we will shrink memory.
     * @param sampleInterval     Memory sampling interval, in millis.
     */
    AppMemorySampler(double usageRateThreshold, long heapUsedThreshold, long sampleInterval) {
        // The callback field initializer runs before this constructor body, so it is already set
        // here. The main looper makes every sample be handled on the main thread, whatever thread
        // runs the task.
        handler = new Handler(Looper.getMainLooper(), callback);
        this.usageRateThreshold = usageRateThreshold;
        this.heapUsedThreshold = heapUsedThreshold;
        this.sampleInterval = sampleInterval;

        // For example, 30000 ms with auto dump off becomes 120000, while the debugger's 10000 ms
        // is kept because auto dump is on.
        if (!MonitorFlags.autoDumpEnabled && this.sampleInterval < minInterval) {
            this.sampleInterval = defaultInterval;
        }
    }

    /**
     * Cancel the memory sampling work.
     */
    final void stop() {
        if (sampleFuture == null) {
            return;
        }
        // true interrupts the task if it is running, and clearing the field makes a second stop a
        // no-op.
        sampleFuture.cancel(true);
        sampleFuture = null;
    }

    /**
     * Each time memory data is collected, shrinks memory if the usage exceeds the thresholds,
     * and dumps an hprof file when the leak count is over the threshold.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                MemData memData = (MemData) msg.obj;
                if (null == memData) {
                    return false;
                }
                long now = System.currentTimeMillis();
                // MemInfo gets the previous sample time here, before lastSampleTime is moved to
                // now below.
                MemInfo memInfo = new MemInfo(memData, lastSampleTime);
                if (null != logger) {
                    logger.log("memory", "apm",
                            "memory_info", memInfo);
                }
                lastSampleTime = now;
                // 超过阈值裁剪缓存
                if (usageRateThreshold > 0
                        && memData.getDvmHeapUseRate() > usageRateThreshold) {
                    // The rate check wins; the used-bytes branch runs only when the rate check
                    // fails. With the cooldown, a trim at time t blocks a second one at t+50 s and
                    // allows one at t+60 s.
                    if ((System.currentTimeMillis() - lastDumpTime) >= triggerCooldown) {
                        lastDumpTime = System.currentTimeMillis();
                        ActivityThreadTrimmer.trimMemory();
                    }
                } else if (heapUsedThreshold > 0
                        && memData.getDvmHeapUsed() > heapUsedThreshold) {
                    if ((System.currentTimeMillis() - lastDumpTime) >= triggerCooldown) {
                        lastDumpTime = System.currentTimeMillis();
                        ActivityThreadTrimmer.trimMemory();
                    }
                }


                LeakMonitor leakMonitor = LeakMonitor.getInstance();
                // Both the enabled flag and the threshold check must pass before any dump or
                // pending work happens.
                if (leakMonitor.enabled && leakMonitor.isOverThreshold()) {
                    if (MonitorFlags.autoDumpEnabled) {
                        final Context application = leakMonitor.appContext;
                        int leakedCount = LeakWatcher.getInstance().getLeakedCount();
                        // Raises the threshold in whole steps until it exceeds the leaked count;
                        // with threshold 1, step 3 and 5 leaks it goes to 4, then 7.
                        while (leakMonitor.threshold <= leakedCount) {
                            leakMonitor.threshold += leakMonitor.step;
                        }
                        // A null result means no dump was written, so nothing else happens for
                        // this sample.
                        File dumpFile = leakMonitor.dumpWriter.dumpHeap();
                        if (dumpFile != null) {
                            // save key file
                            ArrayList<String> keys = LeakWatcher.getInstance().getLeakedKeys();
                            // A dump without leaked keys has nothing to analyse and is deleted.
                            if (keys == null || keys.isEmpty()) {
                                dumpFile.delete();
                            } else {
                                // The keys go to the dump path plus "-key", for example a.hprof
                                // gives a.hprof-key.
                                String keyFile = dumpFile.getAbsolutePath() + "-key";
                                // Analysis starts only when the key file was written; otherwise
                                // the dump is deleted.
                                if (!LeakMonitor.writeLines(keyFile, keys)) {
                                    dumpFile.delete();
                                } else {
                                    // start hprof analysis
                                    XmLeakAnalysisService
                                            .startAnalysis(application, dumpFile.getAbsolutePath());
                                }
                            }
                        }
                    } else {
                        // With auto dump off, only the pending flag is set on LeakMonitor.
                        if (!leakMonitor.pending) {
                            leakMonitor.pending = true;
                        }
                    }
                }
            }
            // Returns false for every message, including unhandled codes.
            return false;
        }
    };
}
