/*
 * Acts as the process-wide default uncaught-exception handler and reports out-of-memory crashes
 * before passing them on. An error counts as out of memory if any throwable in its cause chain is
 * exactly java.lang.OutOfMemoryError. The handler records the process, message, filtered stack and
 * thread. It then picks one detail by message: open file descriptors, all thread stacks, or heap
 * sizes with the tracked components from LeakWatcher. The record is logged as "memory_oom", and
 * the crash always goes on to the previous handler, or the process exits when there was none.
 */
package com.ximalaya.ting.android.memorymonitor;

import android.os.Debug;

import com.ximalaya.ting.android.apmbase.IModuleLogger;
import com.ximalaya.ting.android.mm.internal.NativeTool;
import com.ximalaya.ting.android.mm.internal.ProcessNameUtil;
import com.ximalaya.ting.android.mm.internal.ThreadInspector;
import com.ximalaya.ting.android.mm.model.OomRecord;
import com.ximalaya.ting.android.mm.watcher.LeakWatcher;

import java.util.Collections;
import java.util.List;

public final class OomExceptionHandler implements Thread.UncaughtExceptionHandler {


    /**
     * Set only after this handler is actually made the default, so install does nothing on later
     * calls.
     */
    private boolean installed = false;
    private Thread.UncaughtExceptionHandler previousHandler;
    private IModuleLogger logger;


    static final class OomHandlerHolder {

        private static final OomExceptionHandler instance = new OomExceptionHandler();

    }

    private OomExceptionHandler(){

    }

    public static OomExceptionHandler getInstance() {
        return OomHandlerHolder.instance;
    }


    void install(IModuleLogger logger) {
        if (installed) return;
        this.logger = logger;
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Returns without setting installed if the current default is already an instance of this
        // class, so it is never wrapped around itself.
        if (previousHandler instanceof OomExceptionHandler) return;
        Thread.setDefaultUncaughtExceptionHandler(this);
        installed = true;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {

        if (isOutOfMemory(e) && e != null) {

            String msg = e.getMessage();
            if (msg == null) msg = "";

            final OomRecord record = (new OomRecord());
            record.processName = ProcessNameUtil.getProcessName();
            record.msg = msg;

            StackTraceElement[] elements = e.getStackTrace();
            StringBuilder filteredTrace = new StringBuilder();
            // Keeps only frames from this app's package, each written as "\tat frame" and ended
            // with '#' as a separator in the single-line string.
            for (StackTraceElement element : elements) {
                String str = element.toString();
                if (str.contains("com.ximalaya.ting.android")) {
                    filteredTrace.append("\tat ").append(str).append('#');
                }
            }
            record.stack = (filteredTrace.toString());
            record.thread = (t.toString());

            // Checked in order: a JNI Env allocation failure is treated as file-descriptor
            // exhaustion, and a pthread_create failure as too many threads. Anything else is
            // treated as heap exhaustion.
            if (msg.contains("Could not allocate JNI Env")) {
                OomRecord.TooMuchFd fd = new OomRecord.TooMuchFd();
                fd.fdCount = ThreadInspector.countOpenFds();
                fd.fdMap = NativeTool.getOpenFdMap();
                record.too_much_fd = fd;
            } else if (msg.contains("pthread_create")) {
                OomRecord.TooMuchThread tooMuchThread = new OomRecord.TooMuchThread();
                List<String> dumpArray = ThreadInspector.getAllThreadStackTraces();
                // If the thread dump returns null, too_much_thread stays unset and the record has
                // no detail.
                if (dumpArray != null) {
                    tooMuchThread.allThreadDump = dumpArray;
                    tooMuchThread.threadCount = dumpArray.size();
                    record.too_much_thread = tooMuchThread;
                }
            } else {
                OomRecord.HeapNoSpace heap = new OomRecord.HeapNoSpace();
                // Used Java heap is total minus free; for example 200 MB total and 50 MB free
                // records 150 MB.
                heap.heapSize = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
                heap.maxHeapSize = Runtime.getRuntime().maxMemory();
                heap.nativeHeapSize = Debug.getNativeHeapSize();
                List<OomRecord.ComponentInfo> infos;
                LeakWatcher watcher = LeakWatcher.getInstance();
                // Components are collected only when watchedRefs is non-empty; destroyed refs are
                // then appended to the same list.
                if (watcher.watchedRefs != null && !watcher.watchedRefs.isEmpty()) {
                    infos = LeakWatcher.toComponentInfos(watcher.watchedRefs);
                    List<OomRecord.ComponentInfo> destroyed = LeakWatcher.toComponentInfos(watcher.destroyedRefs);
                    if (destroyed != null && !destroyed.isEmpty()) {
                        infos.addAll(destroyed);
                    }
                } else {
                    infos = Collections.emptyList();
                }
                heap.allComponents = infos;
                record.heap_no_space = heap;
            }

            IModuleLogger logger = OomExceptionHandler.this.logger;
            if (logger != null) {
                logger.log("memory", "apm", "memory_oom", record);
            }
        }
        // Chaining keeps any earlier crash handling; without one, the process is ended here with
        // status 0.
        if (previousHandler != null) {
            previousHandler.uncaughtException(t, e);
        } else {
            System.exit(0);
        }
    }


    /**
     * Walks the cause chain. Only the exact class name matches, so a subclass of OutOfMemoryError
     * does not count.
     */
    private static boolean isOutOfMemory(Throwable e) {
        do {
            if (e == null) return false;
            if ("java.lang.OutOfMemoryError".equals(e.getClass().getName())) {
                return true;
            }
            e = e.getCause();
        } while (e != null);
        return false;
    }

}
