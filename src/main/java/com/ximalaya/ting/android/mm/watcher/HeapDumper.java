/*
 * Writes hprof heap dumps into a heap_dumper folder under the app's internal files directory. The
 * constructor fixes that folder once: if it is missing it is created, otherwise the files left in
 * it are deleted on a background AsyncTask thread. dumpHeap names each dump from the current local
 * time and returns the written file, or null when the folder does not exist or the dump throws.
 */
package com.ximalaya.ting.android.mm.watcher;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Debug;

import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class HeapDumper {
    private static final SimpleDateFormat DATE_FORMAT;

    private File dumpDir;

    static {
        AppMethodBeat.i(5099);
        DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd-hh-mm-ss", Locale.CHINA);
        AppMethodBeat.o(5099);
    }

    public HeapDumper(Context context) {
        AppMethodBeat.i(5097);
        File app = context.getFilesDir();
        final File heapDir = new File(app, "heap_dumper");
        this.dumpDir = heapDir;

        // mkdirs is only tried when the folder is absent, and its result is not checked; dumpHeap
        // checks again that the folder exists before writing.
        if (!heapDir.exists()) {
            heapDir.mkdirs();
            AppMethodBeat.o(5097);
            return;
        }
        // 目录已存在时，异步清理上次留下的dump文件
        AsyncTask.execute(new Runnable() {
            // Join-point description of this run method, built once when the anonymous class
            // loads; each run wraps it in a JoinPoint that CallLocationRecorder records as the
            // call site.
            private static final JoinPoint.StaticPart STATIC_PART_RUN;

            static {
                AppMethodBeat.i(5071);
                // 匿名类本身的Class对象
                Factory factory = new Factory("AndroidHeapDumper.java", new Object() { }.getClass().getEnclosingClass());
                STATIC_PART_RUN = factory.makeSJP("method-execution",
                        factory.makeMethodSig("1", "run", "com.ximalaya.ting.android.mm.watcher.AndroidHeapDumper$1", "", "", "", "void"),
                        28);
                AppMethodBeat.o(5071);
            }

            @Override
            public void run() {
                AppMethodBeat.i(5070);
                JoinPoint joinPoint = Factory.makeJP(STATIC_PART_RUN, this, this);
                try {
                    CallLocationRecorder.getInstance();
                    CallLocationRecorder.recordCallSite(joinPoint);
                    if (dumpDir != null) {
                        File[] files = null;
                        try {
                            // listFiles returns null on an I/O error or when the path is not a
                            // directory, which the next check covers; the results of delete are
                            // ignored.
                            files = dumpDir.listFiles();
                            if (files != null && files.length > 0) {
                                for (File file : files) {
                                    file.delete();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } finally {
                    CallLocationRecorder.getInstance();
                    AppMethodBeat.o(5070);
                }
            }
        });
        AppMethodBeat.o(5097);
    }

    public final File dumpHeap() {
        AppMethodBeat.i(5098);
        File file = dumpDir == null || !dumpDir.exists() ? null : new File(dumpDir, ("dump-" + DATE_FORMAT.format(new Date()) + ".hprof"));

        if (file == null) {

            AppMethodBeat.o(5098);
            return null;
        }

        try {
            // Any exception from the dump, such as an I/O failure, is printed and turned into a
            // null result, so callers get null for every kind of failure.
            Debug.dumpHprofData(file.getAbsolutePath());
        } catch (Exception e) {
            e.printStackTrace();

            AppMethodBeat.o(5098);
            return null;
        }
        AppMethodBeat.o(5098);
        return file;
    }
}
