/*
 * Repeatedly asks the ConcurrentSet reporter to dump a trace, passing the system ANR traces file
 * when it is readable. After a successful dump, the traceDumped flag makes further runs do nothing
 * until timeoutTask, rescheduled through TaskScheduler, clears it.
 */
package com.bytedance.tea.crash.anr;

import com.bytedance.tea.crash.util.DelayUtil;
import com.bytedance.tea.crash.util.TaskScheduler;

import java.io.File;

public class AnrTraceThread implements Runnable {
    private long lastTraceModified;
    private volatile boolean traceDumped = false;
    private final ConcurrentSet reporter;
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            traceDumped = false;
        }
    };

    public AnrTraceThread(ConcurrentSet reporter) {
        this.reporter = reporter;
        File traceFile = new File("/data/anr/traces.txt");
        lastTraceModified = traceFile.exists() ? traceFile.lastModified() : 0;
        DelayUtil.setDelay(2L);
        TaskScheduler.getInstance().scheduleTask(4500L, timeoutTask, 1, 0L);
        TaskScheduler.getInstance().scheduleTask(5000L, this, 40, 5000L);
    }

    @Override
    public void run() {
        if (!traceDumped) {
            String traceFile = null;
            // Without a readable system file, the reporter gets a null path and a limit of 100;
            // with it, the path and 200.
            int sizeLimit = 100;

            // Use the system traces file only when it is readable
            File anrTracesFile = new File("/data/anr/traces.txt");
            if (anrTracesFile.exists() && anrTracesFile.canRead()) {
                traceFile = "/data/anr/traces.txt";
                sizeLimit = 200;
            }

            if (reporter.tryDumpTrace(sizeLimit, traceFile, 25)) {
                traceDumped = true;
                // Rescheduling timeoutTask is what lets dumping resume; without it traceDumped
                // would stay true and every later run would skip.
                TaskScheduler.getInstance().scheduleTask(4500L, timeoutTask, 1, 0L);
            }
        }
    }
}
