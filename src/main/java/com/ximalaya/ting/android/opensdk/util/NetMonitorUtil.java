/*
 * Captures network interceptor log text into one text file per process, inside a "netLog" folder
 * under the app's external files directory. startNetMonitor opens the file in append mode, raises
 * the interceptor to BODY level and installs sLogger, which writes each non-empty string to the
 * shared static PrintWriter; addMsg writes extra text to the same writer. closeNetMonitor undoes
 * this by setting the level to NONE, removing the logger and closing the writer. Writes are
 * buffered until flushIo or close.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.ximalaya.ting.android.player.PlayerUtil;
import com.ximalaya.ting.android.xmnetmonitor.core.NetworkInterceptor;
import com.ximalaya.ting.android.xmutil.Logger;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class NetMonitorUtil {

    static SimpleDateFormat sDateFormatYYMMDDHHMMSS = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
    private static PrintWriter printWriter;
    private static boolean sRunning = false;
    private static File sLogFile;

    public static String getNetMonitorStoreFolder(Context context) {
        if (context == null) {
            return null;
        }
        // The path ends with a separator, so callers append a file name directly.
        return context.getExternalFilesDir("") + File.separator + "netLog" + File.separator;
    }

    public static void clearNetMonitorCacheFile(Context context){
        String netMonitorStoreFolder = getNetMonitorStoreFolder(context);
        if (netMonitorStoreFolder == null) {
            return;
        }
        FileUtilBase.deleFileNoCheckDownloadFile(new File(netMonitorStoreFolder));
    }

    public static void startNetMonitor(Context context, boolean inMainProcess) {
        String netMonitorStoreFolder = getNetMonitorStoreFolder(context);
        if (netMonitorStoreFolder == null) {
            return;
        }
        // For example, true gives "netLog-main.txt" and false gives "netLog-player.txt", so the
        // two processes never share one file.
        String logName = "netLog-" + (inMainProcess ? "main" : "player") + ".txt";
        PlayerUtil.fileIsExistCreate(netMonitorStoreFolder + logName);
        sLogFile = new File(netMonitorStoreFolder + logName);
        // If the file could not be created, nothing is hooked up and sRunning stays false.
        if (!sLogFile.exists()) {
            return;
        }
        try {
            // Appending keeps log text from earlier runs; PrintWriter buffers, so text may not
            // reach disk until flushIo or closeNetMonitor.
            printWriter = new PrintWriter(new FileWriter(sLogFile, true));
            NetworkInterceptor.setLevel(NetworkInterceptor.Level.BODY);
            NetworkInterceptor.setLogger(sLogger);
            // This is set only after the writer and interceptor are ready; if an exception occurs,
            // sLogFile is set but isNetMonitorRunning still reports false.
            sRunning = true;
            Logger.log("startNetMonitor success in inMainProcess: " + inMainProcess);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void closeNetMonitor() {
        sRunning = false;
        sLogFile = null;
        // The interceptor is detached before the writer is closed, so no new log text is sent to
        // it while it shuts down.
        NetworkInterceptor.setLevel(NetworkInterceptor.Level.NONE);
        NetworkInterceptor.setLogger((NetworkInterceptor.Logger) null);
        try {
            if (printWriter != null) {
                printWriter.close();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Call this before reading the file from getLogFile, so buffered text is on disk.
     */
    public static void flushIo() {
        if (printWriter != null) {
            printWriter.flush();
        }
    }

    /**
     * Null before the first start and after closeNetMonitor.
     */
    public static File getLogFile() {
        return sLogFile;
    }

    private static NetworkInterceptor.Logger sLogger = new NetworkInterceptor.Logger() {
        @Override
        public void log(String str) {
            if (TextUtils.isEmpty(str)) {
                return;
            }
            if (printWriter == null) {
                return;
            }
            try {
                // No newline is added, so each string is written exactly as the interceptor passes
                // it.
                printWriter.write(str);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };

    public static void addMsg(String msg) {
        if (printWriter == null || TextUtils.isEmpty(msg)) {
            return;
        }
        try {
            printWriter.write(msg);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static boolean isNetMonitorRunning() {
        // Both flags are needed: closeNetMonitor clears both, and a failed start sets only
        // sLogFile.
        return sRunning && sLogFile != null;
    }
}
