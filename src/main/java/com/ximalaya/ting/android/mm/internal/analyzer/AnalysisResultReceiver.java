/*
 * Receives the leak-analysis result broadcast, keeps only leak paths that are non-empty and free
 * of a fixed set of framework and loader reference chains, and passes the rest to the injected
 * logger. They go as one LeakPathInfo tagged with the current process name and the analysis start
 * and end times. When at least one path survives and the broadcast names a heap dump inside the
 * app's heap_dumper directory, DeleteFileTask deletes that dump and its "-key" companion on an
 * AsyncTask thread. The extras read here match those written by the analysis service's broadcast.
 */
package com.ximalaya.ting.android.mm.internal.analyzer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.mm.internal.ProcessNameUtil;
import com.ximalaya.ting.android.mm.model.LeakPath;
import com.ximalaya.ting.android.mm.model.LeakPathInfo;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AnalysisResultReceiver extends BroadcastReceiver {

    /**
     * May be null; results are then filtered but not logged, while the dump is still deleted.
     */
    private IModuleLogger logger;

    public AnalysisResultReceiver(IModuleLogger logger) {
        this.logger = logger;
    }

    /**
     * Every return path, including the early ones, closes the AppMethodBeat entry opened at the
     * top, so any new exit must do the same.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        AppMethodBeat.i(5080);
        if (intent == null) {
            AppMethodBeat.o(5080);
            return;
        }
        final String action = intent.getAction();
        if ("com.ximalaya.ting.android.mm.analysis.result.ACTION".equals(action)) {
            ArrayList<LeakPath> parcelablePathList = intent.getParcelableArrayListExtra("path_list");
            if (parcelablePathList == null) {
                AppMethodBeat.o(5080);
                return;
            }
            // Filtering into a new list leaves the received list unchanged; null entries and
            // entries with an empty path are dropped outright.
            ArrayList<LeakPath> pathList = new ArrayList<>();
            for (LeakPath leakPath : parcelablePathList) {
                if (leakPath != null) {
                    if (TextUtils.isEmpty(leakPath.path)) {
                        continue;
                    }
                    // skip paths held by known system or framework references
                    if (!leakPath.path.contains("android.view.inputmethod.InputMethodManager")
                            && !leakPath.path.contains("java.lang.Thread.<Java Local>")
                            && !leakPath.path.contains("android.view.WindowManagerGlobal.sDefaultWindowManager")
                            && !leakPath.path.contains("android.os.HandlerThread.contextClassLoader")
                            && !leakPath.path.contains("com.ximalaya.ting.android.xmloader.XMApplication.mLoadedApk")
                            && !leakPath.path.contains("java.lang.Thread.contextClassLoader")) {
                        pathList.add(leakPath);
                    }
                }
            }
            // When every path was filtered out, nothing is logged and the heap dump stays on disk.
            if (pathList.size() == 0) {
                AppMethodBeat.o(5080);
                return;
            }
            LeakPathInfo leakPathInfo = new LeakPathInfo();
            leakPathInfo.processName = ProcessNameUtil.getProcessName();
            leakPathInfo.pathList = pathList;

            // Missing time extras read as 0.
            long analysisStartTime = intent.getLongExtra("start_time", 0);
            leakPathInfo.analysisStartTime = analysisStartTime;
            long analysisEndTime = intent.getLongExtra("end_time", 0);
            leakPathInfo.analysisEndTime = analysisEndTime;
            IModuleLogger local = logger;
            if (local != null) {
                local.log("memory", "apm", "leak_path", leakPathInfo);
            }
            String hprofFilePath = intent.getStringExtra("hprof_file_path");
            // Only files under heap_dumper are removed, so a path carried in the broadcast cannot
            // delete files elsewhere.
            if (isInHeapDumpDir(context, hprofFilePath)) {
                AsyncTask.execute(new DeleteFileTask(hprofFilePath));
            }
        }
        AppMethodBeat.o(5080);
    }

    /**
     * Compares canonical paths, which resolves ".." and symlinks: with files dir /data/x/files,
     * "/data/x/files/heap_dumper/a.hprof" passes, while "/data/x/files/heap_dumper/../b" becomes
     * "/data/x/files/b" and fails. An IOException during canonicalization counts as outside.
     */
    private static boolean isInHeapDumpDir(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            return false;
        }
        try {
            String base = new File(context.getFilesDir(), "heap_dumper").getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator keeps a sibling such as "heap_dumper2/a" from matching and
            // also rejects the directory itself.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Runs off the main thread; failed deletions are ignored.
     */
    final class DeleteFileTask implements Runnable {

        private String hprofPath;

        DeleteFileTask(String hprofPath) {
            this.hprofPath = hprofPath;
        }

        @Override
        public final void run() {
            AppMethodBeat.i(5206);
            // Records this run's call site with CallLocationRecorder before doing the work.
            JoinPoint joinPoint = Factory.makeJP(traceSignature, this, this);
            try {
                CallLocationRecorder.getInstance();
                CallLocationRecorder.recordCallSite(joinPoint);
                if (!TextUtils.isEmpty(hprofPath)) {
                    File f = new File(hprofPath);
                    File fk = new File(hprofPath + "-key");
                    // The key file is removed only after the dump itself was found and deleted;
                    // otherwise the key is left for the service's startup cleanup of orphaned
                    // keys.
                    if (f.exists() && f.delete() && fk.exists()) {
                        fk.delete();
                    }
                }
            } finally {
                CallLocationRecorder.getInstance();
                AppMethodBeat.o(5206);
            }
        }

        private static final /* synthetic */ JoinPoint.StaticPart traceSignature;

        static {
            AppMethodBeat.i(5207);
            Factory factory = new Factory("AnalysisResultReceiver.java", DeleteFileTask.class);
            // Static description of run() from which each run's recorded join point is built.
            traceSignature = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.mm.internal.analyzer.AnalysisResultReceiver$DeleteFileTask", "", "", "", "void"), 160);
            AppMethodBeat.o(5207);
        }
    }
}
