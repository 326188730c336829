/*
 * open stores the directories and name prefix in static fields and sets opened. Every logD or logE
 * then calls the static, class-locked write, which picks the current file and appends the message.
 * appenderClose clears opened under the same lock, so later writes are skipped until open runs
 * again. Echoing to the console through android.util.Log is a separate switch that applies even
 * when nothing is written.
 */
package com.ximalaya.ting.android.xmlog.manager;

import com.ximalaya.ting.android.xmlog.action.ILogLibLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The log appender, in plain Java (no native library): each record is appended at once to
 * {@code <logDir>/<prefix>_<yyyyMMdd>[_<n>].xlog}. A file is rolled to the next index once it
 * holds {@link #MAX_FILE_BYTES}, so each file stays small enough for one upload batch
 * (LogUploadHandler sends up to 55 KiB a batch and drops files over 160 KiB). Records are
 * written as plain text; the public key given to open is not applied.
 */
public class Xlog implements Log.LogImp {
    /**
     * The limit is 51,200 bytes. It is checked before appending, so a file can exceed it by up to
     * one record.
     */
    static final long MAX_FILE_BYTES = 50 * 1024;

    private static String cacheDir;
    private static String logDir;
    private static String namePrefix;
    /**
     * Both flags are volatile, so a change made on one thread is seen by logging threads without
     * taking the class lock.
     */
    private static volatile boolean opened;
    private static volatile boolean consoleLogOpen;

    public static synchronized void open(boolean isLoadLib, int level, int mode, String cacheDir,
                                         String logDir, String namePrefix, String pubKey,
                                         ILogLibLoader loader) {
        // logDir must be non-null, because new File(null) throws NullPointerException; write
        // creates the folder again if it later goes missing.
        Xlog.cacheDir = cacheDir;
        Xlog.logDir = logDir;
        Xlog.namePrefix = namePrefix;
        new File(logDir).mkdirs();
        opened = true;
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    /** Makes sure the log folder exists and trims it (and the cache folder) to the space limit. */
    public static void checkLogDir() {
        // The static fields are read into locals, so a concurrent open cannot change the folders
        // partway through.
        String dir = logDir;
        if (dir == null) {
            return;
        }
        new File(dir).mkdirs();
        FileUtil.removeSpaceCache(dir);
        String cache = cacheDir;
        // The cache folder is skipped when it is the log folder, so one folder is not trimmed
        // twice.
        if (cache != null && !cache.equals(dir)) {
            FileUtil.removeSpaceCache(cache);
        }
    }

    /**
     * A null msg writes nothing to the file but is still echoed to the console as "null".
     */
    @Override
    public void logD(String tag, String msg) {
        write(tag, msg);
        if (consoleLogOpen) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    @Override
    public void logE(String tag, String msg) {
        write(tag, msg);
        if (consoleLogOpen) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }

    private static synchronized void write(String tag, String msg) {
        // Records are dropped before open and after appenderClose.
        if (!opened || msg == null) {
            return;
        }
        File dir = new File(logDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        // The name uses the current day in the default time zone, so records after midnight go to
        // a new day's file.
        String base = namePrefix + "_" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        File file = new File(dir, base + ".xlog");
        // File.length() is 0 for a missing file, so the loop stops at the first name that is
        // absent or under the limit. For example, if <prefix>_<day>.xlog holds 51,200 bytes and
        // <prefix>_<day>_1.xlog holds 10 bytes, the record goes to the _1 file.
        for (int i = 1; file.length() >= MAX_FILE_BYTES; i++) {
            file = new File(dir, base + "_" + i + ".xlog");
        }
        try (OutputStream out = new FileOutputStream(file, true)) {
            // No separator is added, so each record must carry its own line end; append mode keeps
            // what is already in the file.
            out.write(msg.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            // Write failures are printed and dropped, so a logging call never throws.
            e.printStackTrace();
        }
    }

    /** Records are written through at once, so there is nothing buffered to flush. */
    @Override
    public void appenderFlush(boolean isSync) {
    }

    @Override
    public void appenderClose() {
        // Locking Xlog.class, the same lock that open and write hold, makes close wait for a write
        // in progress.
        synchronized (Xlog.class) {
            opened = false;
        }
    }
}
