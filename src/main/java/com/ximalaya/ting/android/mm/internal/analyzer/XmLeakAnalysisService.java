/*
 * Runs heap-dump leak analysis in a background IntentService, where each request names an hprof
 * file whose "-key" companion lists the reference keys to look for, one per line. analyzeHeapDump
 * reads those keys and asks HeapAnalyzer for leaks held through IdentityKeyedWeakReference, then
 * deletes both files. onHandleIntent broadcasts any found paths to the result receiver with start
 * and end times. Dumps already in heap_dumper when the service is created are queued in
 * pendingIntents and handled after the next delivered request finishes. Once the queue drains, a
 * delayed main-looper message exits the process after 60 idle seconds unless a new analysis
 * cancels it.
 */
package com.ximalaya.ting.android.mm.internal.analyzer;

import android.app.IntentService;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.mm.model.LeakPath;
import com.ximalaya.ting.android.mm.watcher.IdentityKeyedWeakReference;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class XmLeakAnalysisService extends IntentService {

    /**
     * Class name passed to the analyzer as the weak reference type to search.
     */
    private static final String weakReferenceClassName;
    private static final long idleTimeoutMillis;

    private HeapAnalyzer analyzer;
    /**
     * Set by analyzeHeapDump and cleared by onHandleIntent when a request finishes; while set,
     * incoming requests are queued instead of analyzed.
     */
    private boolean analyzing = false;
    private ServiceHandler handler;
    private final LinkedBlockingQueue<Intent> pendingIntents;
    private static final String HPROF_FILE_PATH = "hprof_file_path";

    static {
        AppMethodBeat.i(5177);
        weakReferenceClassName = IdentityKeyedWeakReference.class.getName();
        idleTimeoutMillis = TimeUnit.SECONDS.toMillis(60);
        AppMethodBeat.o(5177);
    }

    public XmLeakAnalysisService() {
        super("XmLeakAnalysisService");
        AppMethodBeat.i(5171);
        // Bound to the main looper so the idle-exit message is handled off the worker thread.
        handler = new ServiceHandler(Looper.getMainLooper());
        pendingIntents = new LinkedBlockingQueue<>();
        AppMethodBeat.o(5171);
    }

    @Override
    public void onCreate() {
        AppMethodBeat.i(5172);
        super.onCreate();
        File file = new File(getFilesDir(), "heap_dumper");
        if (!file.exists()) {
            AppMethodBeat.o(5172);
            return;
        }
        // Removing orphaned keys first leaves each remaining key paired with an existing dump.
        cleanOrphanKeys(file);
        String[] fileList = file.list(new FilenameFilter() {
            @Override
            public final boolean accept(File dir, String name) {
                AppMethodBeat.i(5182);
                // Lists everything except "-key" files, so each queued entry is a dump; a dump
                // lacking a key is deleted later by analyzeHeapDump.
                boolean matched = !TextUtils.isEmpty(name) && !name.endsWith("-key");
                AppMethodBeat.o(5182);
                return matched;
            }
        });
        if (fileList != null) {
            for (String fPath : fileList) {
                Intent intent = new Intent(this, XmLeakAnalysisService.class);
                intent.putExtra(HPROF_FILE_PATH, new File(file, fPath).getAbsolutePath());
                // Only queued here; these run when onHandleIntent finishes a delivered request.
                pendingIntents.offer(intent);
            }
        }
        AppMethodBeat.o(5172);
    }

    // deletes "-key" files whose heap dump no longer exists
    private void cleanOrphanKeys(File dir) {
        // Derives each dump name by stripping the 4-character "-key" suffix: "a.hprof-key" has
        // length 11, giving index 7 and the name "a.hprof".
        AppMethodBeat.i(5173);
        if (!dir.exists()) {
            AppMethodBeat.o(5173);
            return;
        }
        String[] fileList = dir.list(new FilenameFilter() {
            @Override
            public final boolean accept(File dir, String name) {
                AppMethodBeat.i(5233);
                boolean matched = !TextUtils.isEmpty(name) && name.endsWith("-key");
                AppMethodBeat.o(5233);
                return matched;
            }
        });
        if (fileList == null || fileList.length == 0) {
            AppMethodBeat.o(5173);
            return;
        }
        for (String name : fileList) {
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            int index = name.length() - 4;
            // A file named exactly "-key" gives index 0 and is skipped, since no dump name can be
            // derived from it.
            if (index <= 0 || index >= name.length()) {
                continue;
            }
            String hprofFile = name.substring(0, index);
            File hprof = new File(dir, hprofFile);
            if (!hprof.exists()) {
                new File(dir, name).delete();
            }
        }
        AppMethodBeat.o(5173);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread, one intent at a time.
        AppMethodBeat.i(5174);
        if (intent == null) {
            AppMethodBeat.o(5174);
            return;
        }
        if (analyzing) {
            pendingIntents.offer(intent);
            AppMethodBeat.o(5174);
            return;
        }
        // Taken before analysis so the broadcast's start and end times span the whole
        // analyzeHeapDump call.
        long start_time = System.currentTimeMillis();
        ArrayList<LeakPath> leakPathList = analyzeHeapDump(intent);
        // Null means no dump, no keys, no leak found or an error, and then nothing is broadcast.
        if (leakPathList != null) {
            String path = intent.getStringExtra(HPROF_FILE_PATH);
            Intent broadcast = new Intent("com.ximalaya.ting.android.mm.analysis.result.ACTION");
            broadcast.putParcelableArrayListExtra("path_list", leakPathList);
            broadcast.putExtra(HPROF_FILE_PATH, path);
            broadcast.putExtra("start_time", start_time);
            broadcast.putExtra("end_time", System.currentTimeMillis());
            sendBroadcast(broadcast);
        }
        analyzing = false;
        // With nothing queued, the 60-second idle exit is scheduled; otherwise the next queued
        // intent is handled by a direct recursive call.
        if (pendingIntents.isEmpty()) {
            handler.sendEmptyMessageDelayed(0, idleTimeoutMillis);
        } else {
            onHandleIntent(pendingIntents.poll());
        }
        AppMethodBeat.o(5174);
    }

    /**
     * Returns the leak paths in the named dump, or null when the path is empty, the dump or key
     * file is absent, no keys are read, no leak is found or an exception is thrown. Both files are
     * deleted once the analyzer has run, and the dump alone is deleted when its key file is
     * missing.
     */
    private ArrayList<LeakPath> analyzeHeapDump(Intent intent) {
        AppMethodBeat.i(5175);
        analyzing = true;
        // Cancels any pending idle exit so the process is not ended mid-analysis.
        handler.removeMessages(0);
        // Below API 26, except when the manufacturer is "ZUK", the service enters the foreground
        // with an empty Notification under id -1; from API 18 it also starts InnerService, which
        // uses the same id and then stops. Failures are only printed.
        if (Build.VERSION.SDK_INT < 26 && !"ZUK".equals(Build.MANUFACTURER)) {
            try {
                Notification notification = new Notification();
                if (Build.VERSION.SDK_INT < 18) {
                    startForeground(-1, notification);
                } else {
                    startForeground(-1, notification);
                    startService(new Intent(this, InnerService.class));
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        // Created lazily and reused for later dumps handled by this instance.
        if (analyzer == null) {
            analyzer = new HeapAnalyzer();
        }
        try {
            String hprofPath = intent.getStringExtra(HPROF_FILE_PATH);
            if (!TextUtils.isEmpty(hprofPath)) {
                File hprofFile = new File(hprofPath);
                if (!hprofFile.exists()) {
                    AppMethodBeat.o(5175);
                    return null;
                }

                File hprofkeyFile = new File(hprofPath + "-key");
                if (!hprofkeyFile.exists()) {
                    hprofFile.delete();
                    AppMethodBeat.o(5175);
                    return null;
                }

                BufferedReader reader = null;
                List<String> keys = new ArrayList<>();
                try {
                    // A read error keeps whatever keys were read before it.
                    reader = new BufferedReader(new FileReader(hprofkeyFile));
                    String key;
                    while ((key = reader.readLine()) != null) {
                        keys.add(key);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                        }
                    }
                }
                // An empty key file leaves nothing to match, so both files are discarded.
                if (keys.isEmpty()) {
                    hprofFile.delete();
                    hprofkeyFile.delete();
                    AppMethodBeat.o(5175);
                    return null;
                }
                List<LeakResult> resultList = analyzer.findLeaks(hprofFile, keys, weakReferenceClassName);
                ArrayList<LeakPath> leakPathList = new ArrayList<>(resultList.size());
                for (LeakResult result : resultList) {
                    // Only results reporting a leak with a trace become LeakPath entries; the
                    // trace's string form is what the receiver filters on.
                    if (result != null && result.leakFound && result.leakTrace != null) {
                        LeakPath leakPath = new LeakPath();
                        leakPath.className = result.className;
                        leakPath.path = result.leakTrace.toString();
                        leakPath.leakRetainedSize = result.retainedHeapSize;
                        leakPathList.add(leakPath);
                    }
                }
                // Deleted whether or not any leak was found.
                hprofFile.delete();
                hprofkeyFile.delete();
                if (!leakPathList.isEmpty()) {
                    AppMethodBeat.o(5175);
                    return leakPathList;
                }
                AppMethodBeat.o(5175);
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(5175);
        return null;
    }

    /**
     * Handles messages on the main looper; what 0 is the idle-exit signal.
     */
    class ServiceHandler extends Handler {
        ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(Message msg) {
            AppMethodBeat.i(5144);
            JoinPoint joinPoint = Factory.makeJP(traceSignature, this, this, msg);
            try {
                CallLocationRecorder.getInstance();
                CallLocationRecorder.recordCallSite(joinPoint);
                // an idle timeout ends the analysis process
                if (msg.what == 0) {
                    // Ends the whole process at once, so nothing after this line runs for that
                    // message.
                    System.exit(0);
                }
                super.dispatchMessage(msg);
            } finally {
                CallLocationRecorder.getInstance();
                AppMethodBeat.o(5144);
            }
        }

        private static final /* synthetic */ JoinPoint.StaticPart traceSignature;

        static {
            AppMethodBeat.i(5145);
            Factory factory = new Factory("XmLeakAnalysisService.java", ServiceHandler.class);
            traceSignature = factory.makeSJP("method-execution", factory.makeMethodSig("1", "dispatchMessage", "com.ximalaya.ting.android.mm.internal.analyzer.XmLeakAnalysisService$ServiceHandler", "android.os.Message", "msg", "", "void"), 449);
            AppMethodBeat.o(5145);
        }
    }

    /**
     * Started from analyzeHeapDump; it enters the foreground with id -1, stops itself at once and
     * removes its notification in onDestroy.
     */
    public static class InnerService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            AppMethodBeat.i(5073);
            super.onCreate();
            try {
                startForeground(-1, new Notification());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            stopSelf();
            AppMethodBeat.o(5073);
        }

        @Override
        public void onDestroy() {
            AppMethodBeat.i(5074);
            stopForeground(true);
            super.onDestroy();
            AppMethodBeat.o(5074);
        }
    }

    /**
     * Entry point for callers to request analysis of one dump; exceptions from startService are
     * printed and swallowed, so the caller never learns of a failed start.
     */
    public static void startAnalysis(Context context, String hprofFilePath) {
        AppMethodBeat.i(5176);
        Intent intent = new Intent(context, XmLeakAnalysisService.class);
        intent.putExtra(HPROF_FILE_PATH, hprofFilePath);
        try {
            context.startService(intent);
        } catch (Exception ignored) {
            // Prevent unexpected exceptions from crashing the caller.
            ignored.printStackTrace();
        }
        AppMethodBeat.o(5176);
    }
}
