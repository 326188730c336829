/*
 * Decides when to dump the heap and start leak analysis, from activity start and stop callbacks.
 * foregroundCount rises on each start and falls on each stop. When it drops to zero, a check 500
 * ms later confirms the app is still in the background. If so, it queues a RetryUploadTask on the
 * idle executor and runs tryAnalyze on an AsyncTask thread. tryAnalyze needs enabled, pending and
 * a leak count at or over threshold. It then writes an hprof plus a "-key" file of leaked keys and
 * hands the hprof path to XmLeakAnalysisService. init must run before any stop callback reaches
 * tryAnalyze, because it creates dumpWriter.
 */
package com.ximalaya.ting.android.memorymonitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.mm.idle.IdleExecutor;
import com.ximalaya.ting.android.mm.internal.ProcessNameUtil;
import com.ximalaya.ting.android.mm.internal.analyzer.AnalysisResultReceiver;
import com.ximalaya.ting.android.mm.internal.analyzer.XmLeakAnalysisService;
import com.ximalaya.ting.android.mm.watcher.HeapDumper;
import com.ximalaya.ting.android.mm.watcher.LeakWatcher;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 监控内存泄露
 *
 */
final class LeakMonitor implements Application.ActivityLifecycleCallbacks {


    /**
     * Zero means no activity is started. It is volatile because the delayed main-thread check and
     * RetryUploadTask read it outside the callbacks.
     */
    volatile int foregroundCount = 0;
    volatile boolean enabled = false;
    /**
     * Only read and cleared inside the synchronized tryAnalyze; analysis runs only while it is
     * true.
     */
    boolean pending = false;
    /**
     * Analysis starts once the leaked count reaches this value; with auto dump on, it is raised in
     * steps of step after each dump.
     */
    int threshold = 10;
    int step = 5;
    HeapDumper dumpWriter;
    Context appContext;
    private Handler mainHandler = new Handler(Looper.getMainLooper());


    /**
     * The holder class is loaded on the first getInstance call, which creates the single instance
     * lazily without locking.
     */
    static final class LeakMonitorHolder {

        private static final LeakMonitor instance = new LeakMonitor();

    }

    private LeakMonitor() {

    }

    public static LeakMonitor getInstance() {
        return LeakMonitorHolder.instance;
    }


    /**
     * Zero or negative arguments are ignored, so the defaults 10 and 5, or earlier values, stay in
     * place.
     */
    void setThresholds(int threshold, int step) {
        if (threshold > 0) this.threshold = threshold;
        if (step > 0) this.step = step;
    }

    void init(Application app, IModuleLogger logger) {
        app.registerActivityLifecycleCallbacks(this);
        // The result receiver is only registered in the main process, and only once even if init
        // is called again.
        if (ProcessNameUtil.isMainProcess(app) && resultReceiver == null) {
            resultReceiver = new AnalysisResultReceiver(logger);
            app.registerReceiver(resultReceiver, new IntentFilter("com.ximalaya.ting.android.mm.analysis.result.ACTION"));
        }
        appContext = app.getApplicationContext();
        dumpWriter = new HeapDumper(app.getApplicationContext());
    }

    private AnalysisResultReceiver resultReceiver;

    /**
     * If unregistering throws, the error is printed and resultReceiver keeps its reference.
     */
    void release(Application app) {
        if (ProcessNameUtil.isMainProcess(app) && resultReceiver != null) {
            try {
                app.unregisterReceiver(resultReceiver);
                resultReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        app.unregisterActivityLifecycleCallbacks(this);
    }

    boolean isOverThreshold() {
        return LeakWatcher.getInstance().getLeakedCount() >= threshold;
    }

    /**
     * 监听Activity前后台时机，前台到后台后dump内存，以便分析泄漏
     */

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public final void onActivityStarted(Activity activity) {
        foregroundCount++;
    }

    @Override
    public final void onActivityResumed(Activity activity) {

    }

    @Override
    public final void onActivityPaused(Activity activity) {

    }

    @Override
    public final void onActivityStopped(final Activity activity) {
        // Clamped at zero so a stop without a matching start, such as for an activity started
        // before registration, cannot make the count negative.
        foregroundCount = Math.max(0, foregroundCount - 1);
        if (foregroundCount == 0) {
                // 延迟500ms后确认应用仍在后台再处理
				mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Checked again after the delay, so a quick switch between activities,
						// which stops one and starts another, does not trigger a dump.
						if (foregroundCount == 0) {

							// 处理可能积压在内存里的泄漏Activity
							IdleExecutor.SingletonHolder.getInstance().execute(new RetryUploadTask(LeakMonitor.this));

							// 新建线程分析是否有新的Activity泄漏
							AsyncTask.execute(new Runnable() {
								@Override
								public void run() {
									tryAnalyze(activity.getApplicationContext());
								}
							});
						}
					}
				}, 500);
        }
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }


    /**
     * Synchronized so two background transitions in a row cannot both pass the pending check and
     * dump twice.
     */
    private synchronized void tryAnalyze(Context context) {
        if (!enabled) return;
        if (!pending) return;
        if (!isOverThreshold()) return;
        pending = false;
        // With auto dump off, this dump still happens, but enabled is cleared so no later call
        // gets past the first check.
        if (!MonitorFlags.autoDumpEnabled) {
            // 关掉泄漏检测
            enabled = false;
        } else {
            // 检测并记录泄漏Activity数量来决定多久之后再做分析
            int count = LeakWatcher.getInstance().getLeakedCount();
            // Raises threshold past the current count. For example, threshold 10, step 5 and 17
            // leaks gives 10, 15, 20, so the next analysis waits for 20 leaks.
            while (threshold <= count) {
                threshold += step;
            }
        }

        // Runs on the AsyncTask thread; a null result means no dump and nothing to clean up.
        File hprof = dumpWriter.dumpHeap();
        if (hprof == null) {
            return;
        }

        ArrayList<String> leakedKeys = LeakWatcher.getInstance().getLeakedKeys();
        // Without leaked keys the dump cannot be analysed, so the file is deleted to free storage.
        if (leakedKeys == null || leakedKeys.isEmpty()) {
            hprof.delete();
            return;
        }

        // The key file sits next to the hprof under the same path plus "-key"; only the hprof path
        // is passed to the service.
        String key_file = hprof.getAbsolutePath() + "-key";
        if (!writeLines(key_file, leakedKeys)) {
            hprof.delete();
            return;
        }

        XmLeakAnalysisService.startAnalysis(context, hprof.getAbsolutePath());
    }

    /**
     * Writes each line followed by '\n', replacing any existing file. Returns true only after
     * every line is written and flushed. Any IOException is printed and gives false, and errors on
     * close are ignored.
     */
    static boolean writeLines(String path, ArrayList<String> lines) {
        FileWriter writer = null;
        try {
            writer = new FileWriter(path);
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
            writer.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }
}
