/*
 * Appends timestamped log lines to a text file in the app's external cache directory. The first
 * write builds a single-thread executor, a date format and an append-mode stream. Every later
 * write queues one task that formats and writes one line, so lines land in call order and the
 * caller never waits on disk. The file name depends on whether the current process is the main
 * one, so each kind of process has its own log.
 */
package com.ximalaya.android.sleepreport.log;

import android.text.TextUtils;

import com.ximalaya.android.sleepreport.utils.ProcessUtils;
import com.ximalaya.android.sleepreport.utils.SleepReportContext;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

@SuppressWarnings("ResultOfMethodCallIgnored")
public final class FileLogWriter implements LogWriter {

    private File logFile;

    FileOutputStream fileStream;

    SimpleDateFormat dateFormat;

    /**
     * Set before setup is tried, so a failed setup is never retried. The stream then stays null
     * and every later message is dropped.
     */
    private boolean initialized = false;

    private ExecutorService executor;

    private Boolean isMainProcess;

    @Override
    public final void write(final String message) {
        AppMethodBeat.i(15487);
        if (!initialized) {
            initialized = true;
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public final Thread newThread(Runnable runnable) {
                    AppMethodBeat.i(15558);
                    Thread thread = new Thread(runnable, "file_log");
                    AppMethodBeat.o(15558);
                    return thread;
                }
            });
            try {
                dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                if (isMainProcess == null) {
                    isMainProcess = ProcessUtils.isMainProcess(SleepReportContext.getCurrentInstance());
                }

                // The main process writes offline-log-main.txt and any other process writes
                // offline-log-report.txt.
                String fileNameTag = isMainProcess ? "main" : "report";
                logFile = new File(SleepReportContext.getCurrentInstance().getApplicationContext().getExternalCacheDir(),
                        "offline-log-" + fileNameTag + ".txt");
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
                // Append mode keeps lines from earlier runs in the same file.
                fileStream = new FileOutputStream(logFile, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (fileStream != null && !TextUtils.isEmpty(message)) {
            if (executor != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        AppMethodBeat.i(15444);
                        try {

                            // The time is read when the task runs on the file_log thread, not when
                            // write was called. Each line has the form "yyyy-MM-dd
                            // HH:mm:ss:message" followed by a newline.
                            String filename = new StringBuilder()
                                    .append(dateFormat.format(new Date()))
                                    .append(":").append(message).append('\n').toString();
                            byte[] bytes = filename.getBytes(Charset.forName("UTF-8"));

                            fileStream.write(bytes);

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            AppMethodBeat.o(15444);
                        }
                    }
                });
            }

        }
        AppMethodBeat.o(15487);
    }
}
