/*
 * Samples, on a fixed schedule, how much of the process's CPU time each of its threads used, and
 * reports threads that stay busy over several samples in a row. The constructor reads thresholds
 * and the sampling interval from the module's custom settings. start schedules a
 * CalculateCpuRatioTask on a one-thread executor, and stop cancels it. Each run reads every /proc
 * task entry and turns each thread's utime plus stime delta into a share of the process delta. It
 * collects the busy threads of that sample and updates the outer threadRecords streak map. When a
 * streak reaches the threshold, it logs a BusyThread through the module logger.
 */
package com.ximalaya.ting.android.cpumonitor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.util.ProcessUtil;
import com.ximalaya.ting.android.cpumonitor.model.BusyThread;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 繁忙线程检测
 */

final class XmBusyThreadTracer {
    private static final String TAG = "XmBusyThreadTracer";
    /**
     * Lower bound for the sampling period; any configured taskInterval below one minute is raised
     * to it.
     */
    private static final long MIN_INTERVAL_MS = TimeUnit.MINUTES.toMillis(1);

    /**
     * A single worker thread runs every sample, so the task's fields and threadRecords are read
     * and written from that one thread.
     */
    private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
    private IModuleLogger moduleLogger;
    private Context appContext;
    private ScheduledFuture scheduledFuture;
    private long taskIntervalMs;
    /**
     * Minimum process jiffy delta in a sample before any thread there can count as busy.
     */
    private long processCostThreshold = 3000;
    /**
     * Exclusive lower bound on a thread's share of the process delta; 0.3 means more than 30%.
     */
    private double threadCostRatioMin = 0.3;
    /**
     * Number of busy samples in a row that a streak needs before it is reported.
     */
    private int busyCountThreshold = 4;
    @SuppressLint("UseSparseArrays")
    private Map<Integer, ThreadRecord> threadRecords = new HashMap<>();


    /**
     * Values are parsed in a fixed order inside one try. A malformed entry such as busyCount "abc"
     * throws, which leaves every later setting at its default and skips the log line, while
     * settings parsed before it keep their new values. taskInterval is read as milliseconds.
     */
    XmBusyThreadTracer(ModuleConfig moduleConfig, IModuleLogger moduleLogger, Context context) {
        long interval = TimeUnit.MINUTES.toMillis(1);
        if (moduleConfig != null) {
            Map<String, List<String>> customSettings = moduleConfig.getCustomSettings();
            if (customSettings != null && customSettings.size() > 0) {
                try {
                    //繁忙线程判定阈值
                    List<String> busyCount = customSettings.get("busyCount");
                    String busyStr;
                    if (busyCount != null && busyCount.size() > 0) {
                        busyStr = busyCount.get(0);
                        if (!TextUtils.isEmpty(busyStr)) {
                            busyCountThreshold = Integer.valueOf(busyStr);
                        }
                    }

                    //当前进程阈值
                    List<String> processCost = customSettings.get("processCost");
                    String processStr;
                    if (processCost != null && processCost.size() > 0) {
                        processStr = processCost.get(0);
                        if (!TextUtils.isEmpty(processStr)) {
                            processCostThreshold = Long.parseLong(processStr);
                        }
                    }

                    //繁忙线程阈值
                    List<String> threadCostRatio = customSettings.get("threadCostRatio");
                    String threadCostRatioStr;
                    if (threadCostRatio != null && threadCostRatio.size() > 0) {
                        threadCostRatioStr = threadCostRatio.get(0);
                        if (!TextUtils.isEmpty(threadCostRatioStr)) {
                            threadCostRatioMin = Double.parseDouble(threadCostRatioStr);
                        }
                    }

                    //采样间隔
                    List<String> taskInterval = customSettings.get("taskInterval");
                    String intervalStr;
                    if (taskInterval != null && taskInterval.size() > 0) {
                        intervalStr = taskInterval.get(0);
                        if (!TextUtils.isEmpty(intervalStr)) {
                            interval = Long.parseLong(intervalStr);
                        }
                    }
                    Logger.logMessage(TAG, "mThreadBusyCount " + busyCountThreshold + " mProcessCostJiffThreshold " + processCostThreshold + " mThreadCostJiffRatioMin " + threadCostRatioMin + " interval " + interval);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Example: taskInterval "30000" becomes 60000 here.
        taskIntervalMs = Math.max(MIN_INTERVAL_MS, interval);
        this.moduleLogger = moduleLogger;
        this.appContext = context;
    }

    /**
     * Cancelling any earlier schedule first means calling start twice still leaves one running
     * task. Each start builds a new task with fresh baselines and runs it at once with no initial
     * delay.
     */
    final void start() {
        Logger.logMessage(TAG, " XmBusyThreadTracer start");
        if (scheduledFuture != null) {
            // cancel(true) also interrupts a run that is in progress.
            scheduledFuture.cancel(true);
            scheduledFuture = null;
        }
        scheduledFuture = executor.scheduleAtFixedRate(new CalculateCpuRatioTask(), 0, taskIntervalMs, TimeUnit.MILLISECONDS);
    }

    final void stop() {
        Logger.logMessage(TAG, " XmBusyThreadTracer stop");
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
            scheduledFuture = null;
        }
    }

    /**
     * Entry used both for one sample in busyThreads and for a running streak in threadRecords,
     * where busyCount counts busy samples in a row and avgCostRatio is a running average.
     */
    final class ThreadRecord {
        String threadName;
        double avgCostRatio;
        int busyCount;

        ThreadRecord(String name, double ratio, int count) {
            threadName = name;
            avgCostRatio = ratio;
            busyCount = count;
        }
    }

    class CalculateCpuRatioTask implements Runnable {

        /**
         * The baselines below belong to this task, so its first run measures all time accumulated
         * before it.
         */
        CpuStatReader statReader = new CpuStatReader();
        double lastProcessJiff = 0;
        /**
         * Last seen utime+stime per tid; a tid not seen before counts from 0.
         */
        SparseArray<Long> lastThreadJiffs = new SparseArray<>();
        @SuppressLint("UseSparseArrays")
        Map<Integer, ThreadRecord> busyThreads = new HashMap<>();

        @Override
        public void run() {
            double processJiff = statReader.updateProcessJiffies(android.os.Process.myPid());
            double processCostJiff = processJiff - lastProcessJiff;
            lastProcessJiff = processJiff;
            // check task files
            File taskDir = new File(String.format("/proc/%s/task", android.os.Process.myPid()));
            if (!taskDir.exists()) return;
            File[] tbdFiles = taskDir.listFiles();
            // When the listing is missing or empty, nothing is sampled and the streak map is left
            // unchanged for this run.
            if (tbdFiles == null || tbdFiles.length == 0) return;
            for (File threadFile : tbdFiles) {
                try {
                    String threadStatStr = CpuStatReader.readFile(new File(threadFile, "stat").getAbsolutePath());
                    String threadCmdline = CpuStatReader.readFile(new File(threadFile, "comm").getAbsolutePath()).replaceAll("\n", "");

                    String statLine = threadStatStr.replaceAll("\n", "");
                    String[] threadStats = statLine.split(" ");
                    // The tid is the first field; the parenthesised name can contain spaces, so
                    // the time fields are taken from the text after the last ')' rather than from
                    // threadStats.
                    int tid = Integer.parseInt(threadStats[0]);
                    // utime and stime are the 14th and 15th fields of a /proc stat line
                    // (zero-based 11 and 12 after the parenthesised name), in clock ticks.
                    String[] afterName = statLine.substring(statLine.lastIndexOf(')') + 1).trim().split(" ");
                    long utime = Long.parseLong(afterName[11]);
                    long stime = Long.parseLong(afterName[12]);
                    long currentThreadJiff = utime + stime;
                    // Example: 1200 ticks now and 1000 at the last run gives a delta of 200.
                    long deltaJiff = currentThreadJiff - lastThreadJiffs.get(tid, 0L);
                    try {
                        // Name precedence: the comm file, then a non-empty name recorded by
                        // CallLocationRecorder for this tid, then the process name for the main
                        // thread.
                        String threadName = CallLocationRecorder.locationsByThread.get(tid);
                        if (!TextUtils.isEmpty(threadName)) {
                            threadCmdline = threadName;
                        }

                        // main thread: its tid equals the pid
                        if (tid == android.os.Process.myPid()) {
                            threadCmdline = ProcessUtil.getProcessName(appContext);
                        }
                        lastThreadJiffs.put(tid, currentThreadJiff);
                    } catch (Throwable err) {
                        err.printStackTrace();
                        // A failure here skips the thread without storing its baseline, so its
                        // next delta spans both intervals.
                        continue;
                    }
                    // With a process delta of zero this is infinite or NaN, and both fail the
                    // range test below.
                    double jiffCostRatio = (double) deltaJiff / processCostJiff;
                    // 繁忙线程条件筛选
                    if (jiffCostRatio > threadCostRatioMin && jiffCostRatio < 1) {
                        if (processCostJiff > processCostThreshold) {
                            ThreadRecord threadRecord = new ThreadRecord(threadCmdline, jiffCostRatio, 0);
                            // The count given here is not read later; only the name and ratio are
                            // used.
                            busyThreads.put(tid, threadRecord);
                            Logger.logMessage(TAG, "threadName " + threadCmdline + " jiffCostRatio " + jiffCostRatio + " threadJiff " + deltaJiff + " processCostJiff " + processCostJiff);
                        }
                    }

                } catch (Throwable err) {
                    err.printStackTrace();
                }
            }
            // 繁忙次数统计
            BusyThread busyThread = new BusyThread();
            Set<Map.Entry<Integer, ThreadRecord>> entrySet = threadRecords.entrySet();
            Iterator<Map.Entry<Integer, ThreadRecord>> iterator = entrySet.iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, ThreadRecord> next = iterator.next();
                ThreadRecord value = next.getValue();
                if (value == null) {
                    continue;
                }
                // A streak that reached the threshold on an earlier run is reported now, whether
                // or not the thread is busy in this sample, and then dropped. With threshold 4, a
                // thread busy on runs 1 to 4 is reported on run 5. The item carries the averaged
                // ratio and a count of 1.
                if (value.busyCount >= busyCountThreshold) {
                    BusyThread.BusyThreadItem busyThreadItem = new BusyThread.BusyThreadItem();
                    busyThreadItem.name = next.getValue().threadName;
                    busyThreadItem.busyCount = 1;
                    busyThreadItem.maxRatio = next.getValue().avgCostRatio;
                    busyThreadItem.isPool = false;
                    busyThread.list.add(busyThreadItem);
                    iterator.remove();
                    continue;
                }
                // This is the thread's entry from the current sample. If it is present, the ratio
                // is averaged with it, which halves the weight of older samples (0.4 and 0.6 give
                // 0.5); otherwise the streak ends.
                ThreadRecord previousRecord = busyThreads.get(next.getKey());
                if (previousRecord != null && !TextUtils.isEmpty(previousRecord.threadName)) {
                    value.avgCostRatio = (previousRecord.avgCostRatio + value.avgCostRatio) / 2;
                    value.busyCount += 1;
                    //该线程繁忙次数+1
                } else {
                    //剔除该线程
                    iterator.remove();
                }
            }

            // Threads busy now that have no streak start one at count 1, including threads whose
            // streak was just reported above.
            Set<Map.Entry<Integer, ThreadRecord>> entrySet1 = busyThreads.entrySet();
            for (Map.Entry<Integer, ThreadRecord> integerThreadRecordEntry : entrySet1) {
                Integer key = integerThreadRecordEntry.getKey();
                if (!threadRecords.containsKey(key)) {
                    threadRecords.put(key, new ThreadRecord(integerThreadRecordEntry.getValue().threadName, integerThreadRecordEntry.getValue().avgCostRatio, 1));
                }
            }
            // 统计输出
            if (moduleLogger != null && busyThread.list.size() > 0) {
                moduleLogger.log("cpu", "apm", "busy_thread", busyThread);
                Logger.logMessage(TAG, busyThread.serialize());
            }
            busyThreads.clear();
        }
    }
}
