/*
 * Appends timestamped log lines to offline-log.txt in the app's external cache directory, but only
 * while ResourceEnv reports debug. The file, output stream, date format and a single-thread
 * executor are set up lazily on the first call. Writes then run on that executor, so lines land in
 * submission order and the caller does not wait on disk.
 */
package com.ximalaya.android.resource.offline.log;

import android.text.TextUtils;

import com.ximalaya.android.resource.offline.config.ResourceEnv;
import com.ximalaya.android.resource.offline.utils.NamedExecutors;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public final class FileLogger implements Logger2 {

    private File logFile;
    SimpleDateFormat dateFormat;
    FileOutputStream outputStream;
    private ExecutorService executor;
    /**
     * Set before setup runs, so a failed setup is not retried; later calls return early because
     * outputStream stays null.
     */
    private boolean initialized = false;

    @Override
    public final void log(final String content) {
        AppMethodBeat.i(1938);
        if (!ResourceEnv.isDebug()) {
            AppMethodBeat.o(1938);
            return;
        }

        if (!initialized) {
            initialized = true;
            executor = NamedExecutors.createSingleThreadExecutor("log");
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            logFile = new File(ResourceEnv.getApplication().getExternalCacheDir(), "offline-log.txt");
            if (!logFile.exists()) {
                try {
                    logFile.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // true opens the file in append mode, so lines from earlier runs are kept.
                outputStream = new FileOutputStream(logFile, true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }


        // Empty content is dropped, and so is everything when the stream could not be opened.
        if (outputStream == null || TextUtils.isEmpty(content)) {
            AppMethodBeat.o(1938);
            return;
        }

        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public final void run() {
                    AppMethodBeat.i(1966);
                    // Each line is the formatted time, a colon, the content and a newline.
                    // dateFormat is used only on the executor's single thread, which matters
                    // because SimpleDateFormat is not thread-safe.
                    String logContent = dateFormat.format(new Date()) + ":" + content + "\n";
                    byte[] srcBytes = logContent.getBytes(Charset.forName("UTF-8"));
                    try {
                        outputStream.write(srcBytes);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    AppMethodBeat.o(1966);
                }
            });
        }
        AppMethodBeat.o(1938);
    }
}
