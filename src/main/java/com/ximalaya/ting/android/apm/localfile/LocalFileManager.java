/*
 * Buffers statistics records on disk in one folder per time bucket and later turns those folders
 * into averaged log output, zip archives or an upload. Every disk operation runs on
 * writerHandler's thread, chosen by message code: 0 writes a StatEntry, 1 deletes one
 * type/subType, 2 processes folders older than the current bucket, and 3 zips and uploads. The
 * layout is logDir/<bucket>/<type>/<process name>/<subType>, with session-named files written
 * through RollingFileWriter. currentWriteTimestamp is the bucket now being written, and a bucket
 * is processed by handleLastTimestampDir once writing moves past it. logDir, context and
 * writerHandler are public fields that must be set before messages are handled.
 */
package com.ximalaya.ting.android.apm.localfile;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ximalaya.ting.android.apm.ApmFileUtil;
import com.ximalaya.ting.android.apm.ProcessNameUtils;
import com.ximalaya.ting.android.apm.XmApm;
import com.ximalaya.ting.android.apm.ConfigManager;
import com.ximalaya.ting.android.apm.AntiSerializerRegistry;
import com.ximalaya.ting.android.apmbase.ModuleConfig;
import com.ximalaya.ting.android.apmbase.statistic.AbsStatData;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmutil.Logger;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 本地打点文件/上传文件分官理。
 *
 * 打点数据保存到本地
 *
 */
public final class LocalFileManager {
    /**
     * Cap on the total size of the bucket zips kept in logDir: 10 << 20 = 10,485,760 bytes.
     * Exceeding it makes handleLastTimestampDir call deleteOldZips.
     */
    private static final int MAX_ZIP_FILE_SIZE = 10<<20;//限制zip文件最大为10M
    /**
     * Bucket width in milliseconds, 3,600,000 by default. A bucket number is currentTimeMillis
     * divided by this value, so 10,800,500 ms gives folder "3". Changing it changes the scale of
     * every new folder name.
     */
    public static long timestampInterval = TimeUnit.MINUTES.toMillis(60);

    /**
     * The holder class is initialized on the first getInstance call, and class initialization
     * guarantees exactly one instance.
     */
    static final class SingletonHolder {
        private static final LocalFileManager INSTANCE = new LocalFileManager();
    }

    public static LocalFileManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Open writers keyed by the absolute session base path inside a subType folder. It is only
     * touched from the synchronized writeEntry.
     */
    private Map<String, RollingFileWriter> writers = new HashMap<>();

    /**
     * A currentWriteTimestamp of -1 means no bucket has been written yet, so the first write has
     * no previous folder to process.
     */
    private LocalFileManager() {
        enabled = false;
        currentWriteTimestamp = -1L;
    }

    /**
     * The only path shown for posting messages, and uploadLog silently does nothing while it is
     * null. It must be a WriterHandler for codes 0 to 3 to be handled here.
     */
    public Handler writerHandler;
    /**
     * 分时段打点文件所在的文件夹。
     */
    public File logDir;
    /**
     * dump 得到的文件所在的文件夹。
     */
    public File dumpDir;
    public Context context;

    /**
     * Starts false, and volatile so that changes are visible across threads.
     */
    public volatile boolean enabled;

    /**
     * Routes message codes to file work on its looper's thread, which keeps writes, deletions,
     * zipping and uploads in order with one another.
     */
    public class WriterHandler extends Handler {
        public WriterHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void dispatchMessage(Message paramMessage) {
            // Builds a join point for this method execution from the static descriptor ajc$tjp_0
            // and passes it to CallLocationRecorder before any message is handled.
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, paramMessage);
            try {
                CallLocationRecorder.getInstance();
                CallLocationRecorder.recordEntry(joinPoint);
                // Unknown codes fall through to the normal Handler dispatch, so Runnables and
                // other messages still work.
                switch (paramMessage.what) {
                    default:
                        super.dispatchMessage(paramMessage);
                        return;
                    // Code 0: obj is a StatEntry to append, and a null obj is ignored.
                    case 0:
                        StatEntry entry = (StatEntry) paramMessage.obj;
                        if (entry != null) {
                            writeEntry(entry);
                        }
                        return;
                    // Code 1 runs for a StatEntry. It removes that type/subType folder, for this
                    // process only, from every bucket up to the current one.
                    case 1:
                        //删除指定type，subType的本地日志文件
                        StatEntry statEntry = (StatEntry) paramMessage.obj;
                        if (statEntry != null) {
                            Logger.log("LocalFileManager", "deleteInternal " + statEntry.type + " " + statEntry.subType);
                            File file = logDir;
                            if (file == null) {
                                return;
                            }
                            if (!file.exists() || !logDir.isDirectory()) {
                                return;
                            }
                            // Keeps only directories whose numeric name is no later than
                            // currentWriteTimestamp. A name that fails to parse leaves value at
                            // -1, which still passes once any bucket has been written.
                            File[] fileList = logDir.listFiles(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String name) {
                                    if (!new File(dir, name).isDirectory()) {
                                        return false;
                                    }
                                    long value = -1;
                                    try {
                                        value = Long.valueOf(name);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    if (value <= currentWriteTimestamp) {
                                        return true;
                                    } else {
                                        return false;
                                    }
                                }
                            });
                            if (fileList != null && fileList.length != 0) {
                                File[] timestampFolders = fileList;
                                for (File timeStampFolder : timestampFolders) {
                                    if (!timeStampFolder.exists()) {
                                        break;
                                    }
                                    // The path includes this process's name, so other processes'
                                    // data for the same type/subType stays in place.
                                    String outputFilename = buildTypeDir(timeStampFolder, statEntry.type, statEntry.subType);
                                    Logger.log("LocalFileManager", "outputFilename : " + outputFilename);
                                    File folder = new File(outputFilename);
                                    if (!folder.exists() || !folder.isDirectory()) {
                                        continue;
                                    }
                                    Logger.log("LocalFileManager", "clear folder : " + folder.getAbsolutePath());
                                    ApmFileUtil.deleteRecursively(folder);
                                }
                            }
                        }
                        return;
                    // Code 2 takes a Boolean obj. The listing filter calls handleLastTimestampDir
                    // as a side effect on every numeric folder older than the current bucket, so
                    // the listing itself does the processing.
                    case 2:
                        if (paramMessage.obj instanceof Boolean) {
                            boolean needReadFile = ((Boolean) paramMessage.obj).booleanValue();
                            // The current bucket is computed the same way as in writeEntry, so the
                            // folder being written (equal, not less) is skipped.
                            final long currentTimestamp = System.currentTimeMillis() / timestampInterval;
                            File[] fileList = logDir.listFiles(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String name) {
                                    if (!new File(dir, name).isDirectory()) {
                                        return false;
                                    } else {
                                        long value = -1;
                                        try {
                                            value = Long.valueOf(name);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            // Non-numeric directory names are rejected here
                                            // instead of being treated as -1.
                                            return false;
                                        }
                                        if (value < currentTimestamp) {
                                            handleLastTimestampDir(value);
                                            return true;
                                        } else {
                                            return false;
                                        }
                                    }
                                }
                            });
                        }
                        return;
                    // Code 3 zips logDir and uploads it, holding a file lock on logDir/lock from
                    // the start until the upload callback or an error path releases it.
                    case 3:
                        if (paramMessage.obj != null && paramMessage.obj instanceof UploadLogEntry) {
                            final UploadLogEntry uploadLogEntry = (UploadLogEntry) paramMessage.obj;
                            if (uploadLogEntry != null) {
                                Logger.log("LocalFileManager", "begin dumpFile,  uploadLogEntry = " + uploadLogEntry.toString() + " assignFilePath " + uploadLogEntry.filePath);
                                final XmApm.UploadCallback listener = uploadLogEntry.listener;
                                boolean forceUpload = uploadLogEntry.forceUpload;
                                String uploadKey = uploadLogEntry.uploadKey;
                                FileLock lock = null;
                                try {
                                    if (logDir != null && logDir.exists()) {
                                        String filePath = logDir.getAbsolutePath() + File.separator + "lock";
                                        File file = new File(filePath);
                                        // Opened in "rw" mode so that the lock file is created if
                                        // absent. tryLock returns null without blocking when
                                        // another process holds the lock.
                                        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw");
                                        FileChannel fileChannel = randomAccessFile.getChannel();
                                        // OverlappingFileLockException means this JVM already
                                        // holds the lock, which is treated the same as a lock held
                                        // by another process.
                                        try {
                                            lock = fileChannel.tryLock();
                                        } catch (OverlappingFileLockException e) {
                                            lock = null;
                                        }
                                        if (lock == null) {
                                            if (listener != null) {
                                                listener.onFailure("file lock by other");
                                            }
                                            Logger.log("LocalFileManager", "file lock by other ");
                                        } else {
                                            // An optional extra path is resolved through
                                            // getFileAssignPath and zipped into logDir/other.zip,
                                            // so it is picked up by the .zip listing below and by
                                            // the dump.
                                            if (!TextUtils.isEmpty(uploadLogEntry.filePath)) {
                                                File assignFile = getFileAssignPath(uploadLogEntry.filePath, context);
                                                if (assignFile != null) {
                                                    File otherFile = new File(logDir, "other.zip");
                                                    if (!otherFile.exists()) {
                                                        otherFile.createNewFile();
                                                    }
                                                    Logger.log("LocalFileManager", " get assignFile path " + assignFile.getAbsolutePath());
                                                    ApmFileUtil.zipDirectory(assignFile.getAbsolutePath(), otherFile.getAbsolutePath());
                                                }
                                            }

                                            // Only top-level .zip files count. If none exist,
                                            // there is nothing to upload, even when bucket folders
                                            // are present.
                                            File[] zipFiles = logDir.listFiles(new FilenameFilter() {
                                                @Override
                                                public boolean accept(File dir, String name) {
                                                    if (new File(dir, name).isDirectory()) {
                                                        return false;
                                                    }
                                                    if (name.endsWith(".zip")) {
                                                        return true;
                                                    } else {
                                                        return false;
                                                    }
                                                }
                                            });
                                            if (zipFiles != null && zipFiles.length != 0) {
                                                // The dump folder is resolved lazily from the app's
                                                // external files area if it was never set or has
                                                // been removed.
                                                if (dumpDir == null || !dumpDir.exists()) {
                                                    dumpDir = context.getExternalFilesDir("apm_dump");
                                                }
                                                // The name includes the current milliseconds, so
                                                // repeated dumps do not overwrite each other. The
                                                // whole logDir is zipped into it, lock file
                                                // included.
                                                File file2Upload = new File(dumpDir, "dump-" + System.currentTimeMillis() + ".zip");
                                                boolean succ = ApmFileUtil.zipDirectory(logDir.getAbsolutePath(), file2Upload.getAbsolutePath());
                                                if (succ) {
                                                    Logger.log("LocalFileManager", " dumpZipFile method zip file success , file path : " + file2Upload.getAbsolutePath() + " file length : " + file2Upload.length());
                                                    // The lock is copied to a final local so that the
                                                    // callbacks can release it after the upload finishes
                                                    // asynchronously.
                                                    final FileLock finalLock = lock;
                                                    XmApm.getInstance().uploadZipFile(uploadKey, forceUpload, file2Upload, new XmApm.UploadCallback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            // Only the zips listed before zipping are deleted,
                                                            // so a zip created during the upload survives for
                                                            // the next one.
                                                            for (File zip : zipFiles) {
                                                                if (zip != null && zip.exists()) {
                                                                    zip.delete();
                                                                }
                                                            }
                                                            if (listener != null) {
                                                                listener.onSuccess();
                                                            }
                                                            try {
                                                                finalLock.release();
                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                            }
                                                            Logger.log("LocalFileManager", " dumpZipFile method upload file success ");
                                                        }

                                                        @Override
                                                        public void onFailure(String msg) {
                                                            if (listener != null) {
                                                                listener.onFailure(msg);
                                                            }
                                                            try {
                                                                finalLock.release();
                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                            }
                                                            Logger.log("LocalFileManager", " dumpZipFile method upload file fail :  " + msg);
                                                        }
                                                    });
                                                    // Returns without releasing: on this path the lock
                                                    // is released only by onSuccess or onFailure.
                                                    return;
                                                }
                                                // The zip failed, so the caller is told and the lock
                                                // is released right away.
                                                if (listener != null) {
                                                    listener.onFailure("file zip failure!");
                                                }

                                                Logger.log("LocalFileManager", " dumpZipFile method zip file fail");
                                                try {
                                                    lock.release();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                return;
                                            }
                                            // No zip files were found, so the lock is released and
                                            // the caller gets "file not exists".
                                            Logger.log("LocalFileManager", " zipList is null");
                                            if (listener != null) {
                                                listener.onFailure("file not exists");
                                            }
                                            try {
                                                lock.release();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            return;
                                        }
                                    } else {
                                        // logDir is missing, so no lock was taken and only the
                                        // callback is informed.
                                        if (listener != null) {
                                            listener.onFailure("file not exists");
                                        }
                                        Logger.log("LocalFileManager", "begin dumpFile, mDir is null ");
                                        return;
                                    }
                                } catch (IOException e) {
                                    // An IO error from opening the lock file, creating other.zip
                                    // or zipping reaches this handler. The lock is released only
                                    // if it was obtained.
                                    Logger.log("LocalFileManager", " dumpZipFile method dump file fail " + e);
                                    e.printStackTrace();
                                    if (listener != null) {
                                        listener.onFailure(e.getMessage());
                                    }
                                    if (lock != null) {
                                        try {
                                            lock.release();
                                        } catch (IOException ex) {
                                            ex.printStackTrace();
                                        }
                                    }
                                    return;
                                }
                            }
                        }
                        return;
                }
            } finally {
                // Runs on every exit from dispatchMessage, including the early returns inside the
                // switch.
                CallLocationRecorder.getInstance();
            }
        }
    }//end writerHandler

    /**
     * Carries the arguments of one uploadLog call from the calling thread to the handler thread as
     * the obj of message code 3.
     */
    final class UploadLogEntry {
        String uploadKey;
        XmApm.UploadCallback listener;
        boolean forceUpload;
        String filePath;

        UploadLogEntry(String key, String path, XmApm.UploadCallback listener, boolean isForceUpload) {
            this.uploadKey = key;
            this.listener = listener;
            this.forceUpload = isForceUpload;
            this.filePath = path;
        }

        /**
         * Used only for logging the request. The listener is printed through its own toString.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("UploadLogEntry{")
                    .append("uploadKey='")
                    .append(uploadKey)
                    .append('\'')
                    .append(", iDumpFileListener=")
                    .append(listener)
                    .append(", isForceUpload=")
                    .append(forceUpload)
                    .append(", filePath='")
                    .append(filePath)
                    .append('\'')
                    .append('}');
            return builder.toString();
        }
    }

    /**
     * One record to append: type and subType pick the folder, and statData supplies the serialized
     * line.
     */
    public final class StatEntry {
        String type;
        String subType;
        AbsStatData statData;

        public StatEntry(String type, String subType, AbsStatData statData) {
            this.type = type;
            this.subType = subType;
            this.statData = statData;
        }
    }

    /**
     * Synchronized so that the writers map and currentWriteTimestamp are updated together. Entries
     * with no data are dropped.
     */
    private synchronized void writeEntry(StatEntry entry) {
        if (entry == null || entry.statData == null) {
            return;
        }
        // Marks the record as an original sample, unlike the "AVG" records produced in
        // uploadStatFiles.
        entry.statData.setIndicator("ORI");
        //一小时一个文件夹
        long fileTimestamp = System.currentTimeMillis() / timestampInterval;
        // When the bucket changes, the new bucket is saved with the session id. The previous
        // bucket, if any, is then processed and the new one becomes current. With a 3,600,000 ms
        // interval, writing at 7,200,000 ms after 3,599,999 ms moves from bucket 0 to 2 and
        // processes folder 0.
        if (fileTimestamp != currentWriteTimestamp) {
            Logger.log("LocalFileManager", "fileTimestamp != mCurrentWriteTimestamp " + fileTimestamp + "  " + currentWriteTimestamp);
            //记录每次保存新的时间戳;
            XmApm.getInstance().saveLastTimestamp(fileTimestamp, XmLogger.getSessionId());
            if (currentWriteTimestamp != -1) {
                handleLastTimestampDir(currentWriteTimestamp);
            }
            currentWriteTimestamp = fileTimestamp;
        }
        File timeStampFolder = new File(logDir, String.valueOf(fileTimestamp));
        if (!timeStampFolder.exists()) {
            //创建对应的文件夹
            timeStampFolder.mkdir();
        }
        // Builds the subType folder path for this process. mkdirs creates any missing type or
        // process levels.
        String outputFilename = buildTypeDir(timeStampFolder, entry.type, entry.subType);
        File folder = new File(outputFilename);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // The session id names the writer's base path, so each session gets its own files inside
        // the subType folder.
        File bussnissFolder = new File(outputFilename, "" + XmLogger.getSessionId());
        RollingFileWriter writer = writers.get(bussnissFolder.getAbsolutePath());
        if (writer == null) {
            writer = new RollingFileWriter(bussnissFolder.getAbsolutePath(), entry.subType);
            writers.put(bussnissFolder.getAbsolutePath(), writer);
        } else {
            File currentFile;
            // The writer is reused only while its first file still exists. That file is the base
            // path plus ".0a" for network_capture and ".0" otherwise. If the file has been
            // removed, for example by bucket processing or deletion, the writer goes through
            // closeAndDelete and is recreated.
            if ("network_capture".equals(entry.subType)) {
                currentFile = new File(bussnissFolder.getAbsolutePath() + ".0a");
            } else {
                currentFile = new File(bussnissFolder.getAbsolutePath() + ".0");
            }
            if (!currentFile.exists()) {
                writer.closeAndDelete();
                writer = new RollingFileWriter(bussnissFolder.getAbsolutePath(), entry.subType);
                writers.put(bussnissFolder.getAbsolutePath(), writer);
            }
        }
        // A failure to serialize or write is printed and the record is dropped, so one bad record
        // does not stop later writes.
        try {
            writer.write(entry.statData.serialize());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * For example, folder "/x/3", type "a", process "p" and subType "b" give "/x/3/a/p/b".
     */
    private static String buildTypeDir(File folder, String type, String subType) {
        return folder.getAbsolutePath() + File.separator + type + File.separator + ProcessNameUtils.getProcessName() + File.separator + subType;
    }

    /**
     * 将 android/data、data/data 开头的路径解析到应用对应的数据目录，文件不存在或不可读时返回 null
     */
    private static File getFileAssignPath(String path, Context context) {
        // Null or empty input gives null, like a missing or unreadable file.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // The prefix is checked in lower case, and the remainder is resolved against the parent of
        // getExternalFilesDir(null), which is the app's folder under Android/data.
        // "android/data/logs" becomes that folder plus "/logs". External storage must be mounted.
        if (path.toLowerCase().startsWith("android/data")) {
            if (!"mounted".equals(Environment.getExternalStorageState())) {
                return null;
            }
            File externalFilesDir = context.getExternalFilesDir(null);
            if (externalFilesDir == null) {
                return null;
            }
            File parentFile = externalFilesDir.getParentFile();
            if (parentFile == null || !parentFile.exists()) {
                return null;
            }
            File assignFile = new File(parentFile, path.replace("android/data", ""));
            if (!assignFile.exists() || !assignFile.canRead()) {
                return null;
            }
            return assignFile;
        } else if (path.toLowerCase().startsWith("data/data")) {
            File parentFile = context.getFilesDir().getParentFile();
            if (parentFile == null || !parentFile.exists()) {
                return null;
            }
            File assignFile = new File(parentFile, path.replace("data/data", ""));
            if (!assignFile.exists() || !assignFile.canRead()) {
                return null;
            }
            return assignFile;
        } else {
            // Any other path is used as given, relative to the process working directory if it is
            // not absolute.
            File assignFile = new File(path);
            if (!assignFile.exists() || !assignFile.canRead()) {
                return null;
            }
            return assignFile;
        }
    }

    /**
     * 删除旧的zip文件
     */
    private void deleteOldZips(long zipFileSize) {
        // zipFileSize is the current total in bytes, and zips are removed oldest first until the
        // total drops under 10 MiB.
        Logger.log("LocalFileManager", "call deleteOldZip");
        File folder = logDir;
        if (folder == null) {
            return;
        }
        File[] files = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (!TextUtils.isEmpty(name) && name.endsWith(".zip")) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        List<Long> sortFileList = new ArrayList<>();
        if (files == null) {
            return;
        }
        for (File file : files) {
            try {
                // The extra-path archive other.zip is always removed here. Other names must be
                // "<bucket>.zip", and unparsable ones are skipped and kept.
                if (file.getName().startsWith("other")) {
                    file.delete();
                } else {
                    String timestamp = file.getName();
                    timestamp = timestamp.substring(0, timestamp.lastIndexOf(".zip"));
                    long timestampLong = Long.valueOf(timestamp);
                    sortFileList.add(timestampLong);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Numeric sorting puts the oldest buckets first, so 5.zip is removed before 12.zip.
        Collections.sort(sortFileList);
        for (Long timestampLong : sortFileList) {
            File fileZip = new File(logDir, timestampLong + ".zip");
            if (fileZip.exists()) {
                long fileZipLength = fileZip.length();
                boolean isZipDeleted = fileZip.delete();
                if (isZipDeleted) {
                    Logger.log("LocalFileManager", fileZip.getAbsolutePath() + " deleted");
                    zipFileSize -= fileZipLength;
                }
            }
            // The check runs after each attempt. For example, a 12 MiB total with a 3 MiB oldest
            // zip drops to 9 MiB and stops after a single deletion.
            if (zipFileSize < (10 << 20)) {
                break;
            }
        }
    }

    /**
     * The bucket number being written, or -1 before the first write. It is volatile because the
     * code 1 filter reads it.
     */
    volatile long currentWriteTimestamp;

    /**
     * 处理文件夹里上一个小时的数据（zip）
     */
    final void handleLastTimestampDir(final long lastData) {
        // Runs only in the main process, detected by the process name equaling the package name.
        // Other processes leave old buckets untouched.
        if (context == null || !TextUtils.equals(context.getPackageName(), ProcessNameUtils.getProcessName())) {
            return;
        }
        // A plain file in place of the bucket folder is deleted. A missing folder simply ends the
        // call.
        File lastFloder = new File(logDir, String.valueOf(lastData));
        if (!lastFloder.exists() || !lastFloder.isDirectory()) {
            if (lastFloder.exists() && !lastFloder.isDirectory()) {
                ApmFileUtil.deleteRecursively(lastFloder);
            }
            Logger.log("LocalFileManager", lastFloder.getAbsolutePath() + " exists : " + lastFloder.exists() + " isDirectory : " + lastFloder.isDirectory());
            return;
        }
        Logger.log("LocalFileManager", "handleLastTimeStampFile path : " + lastFloder.getAbsolutePath());
        File[] fileList = lastFloder.listFiles();
        boolean hasPreSampleData = false;
        // An empty bucket folder is removed without any further work.
        if (fileList == null || fileList.length == 0) {
            Logger.log("LocalFileManager", "handleLastTimeStampFile typeList is null or length=0");
            ApmFileUtil.deleteRecursively(lastFloder);
            Logger.log("LocalFileManager", "handleLastTimeStampFile delete dir " + lastFloder.getAbsolutePath());
            return;
        } else {
            // Walks type, process and subType levels. At each level, stray files and empty folders
            // are removed, and a parent left empty afterwards is removed too.
            for (File typeFile : fileList) {
                String type = typeFile.getName();
                Logger.log("LocalFileManager", "handleLastTimeStampFile handle file type ");
                if (!typeFile.exists() && !typeFile.isDirectory()) {
                    Logger.log("LocalFileManager", "handleLastTimeStampFile typeFile not exists or not a directory ");
                    if (typeFile.exists() && !typeFile.isDirectory()) {
                        ApmFileUtil.deleteRecursively(typeFile);
                    }
                } else {
                    File[] processFiles = typeFile.listFiles();
                    if (processFiles == null || processFiles.length == 0) {
                        ApmFileUtil.deleteRecursively(typeFile);
                        Logger.log("LocalFileManager", "handleLastTimeStampFile delete typeFile ");
                    } else {
                        for (File processDir : processFiles) {
                            if (processDir.exists() && processDir.isDirectory()) {
                                File[] subTypeList = processDir.listFiles();
                                if (subTypeList == null || subTypeList.length == 0) {
                                    Logger.log("LocalFileManager", "handleLastTimeStampFile subTypeList==null or subTypeList.length==0  deleteFolder");
                                    ApmFileUtil.deleteRecursively(processDir);
                                } else {
                                    for (File subFile : subTypeList) {
                                        if (subFile.exists() && subFile.isDirectory()) {
                                            File[] subTypeFileList = subFile.listFiles();
                                            if (subTypeFileList == null || subTypeFileList.length == 0) {
                                                Logger.log("LocalFileManager", "handleLastTimeStampFile subTypeFileList==null or subTypeFileList.length==0");
                                                ApmFileUtil.deleteRecursively(subFile);
                                            } else {
                                                String subType = subFile.getName();
                                                // The registry maps type and subType to a module
                                                // name. Subtypes with no module are left on disk
                                                // untouched and do not trigger zipping.
                                                String moduleName = AntiSerializerRegistry.SingletonHolder.getInstance().findKey(type, subType);
                                                boolean isPreSampleFile = false;
                                                if (TextUtils.isEmpty(moduleName)) {
                                                    Logger.log("LocalFileManager", "handleLastTimeStampFile moduleName is null , type " + type + "  subtype " + subType);
                                                } else {
                                                    // Non-capture subtypes are replayed through
                                                    // uploadStatFiles and then deleted, unless the
                                                    // module config is marked pre-sample, in which case
                                                    // they stay for the zip. A missing config counts as
                                                    // not pre-sample.
                                                    if (!subFile.getName().contains("network_capture")) {
                                                        ModuleConfig moduleCfg = ConfigManager.SingletonHolder.getInstance().getModuleConfig(moduleName);
                                                        boolean preSample = false;
                                                        if (moduleCfg != null) {
                                                            preSample = moduleCfg.isPreSample();
                                                        }

                                                        uploadStatFiles(type, subType, subFile);
                                                        isPreSampleFile = preSample;
                                                        Logger.log("LocalFileManager", "handleLastTimeStampFile moduleName ， preSample " + preSample);
                                                        if (!preSample) {
                                                            ApmFileUtil.deleteRecursively(subFile);
                                                        }
                                                    } else {
                                                        // network_capture folders are never replayed and are
                                                        // always kept for the zip.
                                                        isPreSampleFile = true;
                                                    }
                                                    if (isPreSampleFile) {
                                                        hasPreSampleData = true;
                                                    }
                                                }
                                            }
                                        } else {
                                            Logger.log("LocalFileManager", "handleLastTimeStampFile subtypeFile path  not exists or not a directory");
                                            if (subFile.exists() && !subFile.isDirectory()) {
                                                ApmFileUtil.deleteRecursively(subFile);
                                            }
                                        }
                                    }
                                    // Removes the process folder if every subType inside it has
                                    // been deleted.
                                    File[] subResultFiles = processDir.listFiles();
                                    if (subResultFiles != null && subResultFiles.length == 0) {
                                        ApmFileUtil.deleteRecursively(processDir);
                                    }
                                }
                            } else {
                                Logger.log("LocalFileManager", "handleLastTimeStampFile processDir path  not exists or not a directory");

                                if (processDir.exists() && !processDir.isDirectory()) {
                                    ApmFileUtil.deleteRecursively(processDir);
                                }
                            }
                        }
                        File[] processResultFiles = typeFile.listFiles();
                        if (processResultFiles != null && processResultFiles.length == 0) {
                            ApmFileUtil.deleteRecursively(typeFile);
                        }
                    }
                }
            }
            // Once all types are cleared, the bucket folder itself goes. Zipping below then has no
            // folder to read.
            File[] leftover = lastFloder.listFiles();
            if (leftover != null && leftover.length == 0) {
                ApmFileUtil.deleteRecursively(lastFloder);
            }
        }
        // Only buckets that kept pre-sample or capture data are archived as "<bucket>.zip" beside
        // the folder. The folder is deleted after zipping, and an empty zip is removed.
        if (hasPreSampleData) {
            Logger.log("LocalFileManager", "handleLastTimeStampFile hasPreSampleData is true , start zip file ");
            String zipFile = lastFloder.getAbsolutePath() + ".zip";
            try {
                ApmFileUtil.zipDirectory(lastFloder.getAbsolutePath(), zipFile);
                ApmFileUtil.deleteRecursively(lastFloder);
                File iFile = new File(zipFile);
                if(iFile.length() == 0){
                    iFile.delete();
                }
                // The total zip size across logDir is checked after each new zip. At or above
                // 10,485,760 bytes, the oldest zips are pruned.
                long zipFileSize = ApmFileUtil.computeZipSize(logDir);
                Logger.log("LocalFileManager", "zipFileSize : " + zipFileSize);
                if (zipFileSize >= MAX_ZIP_FILE_SIZE) {
                    deleteOldZips(zipFileSize);
                }
            } catch (Exception e) {
                Logger.log("LocalFileManager", "handleLastTimeStampFile zip file error  , error exception  : " + e);
                e.printStackTrace();
                return;
            }
            Logger.log("LocalFileManager", "handleLastTimeStampFile zip file success  , zip file path : " + zipFile);
        } else {
            Logger.log("LocalFileManager", "handleLastTimeStampFile hasPreSampleData is false");
        }
    }

    /**
     * Replays the records in each file of one subType folder. Records that need statistics are
     * averaged into one "AVG" record per file, and the rest are logged one by one through
     * XmLogger.
     */
    private void uploadStatFiles(String type, String subType, File file) {
        if (file == null || !file.isDirectory()) {
            return;
        }
        File[] fileDir = file.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                if (!TextUtils.isEmpty(name)) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        if (fileDir == null || fileDir.length == 0) {
            return;
        }
        BufferedReader bf = null;
        for (File sigFile : fileDir) {

            StatRecords.StatItem item = null;
            try {
                bf = new BufferedReader(new FileReader(sigFile));
                String inputLine;
                // Reading stops at end of file or at the first empty line, so any lines after a
                // blank are ignored.
                while ((inputLine = bf.readLine()) != null && !TextUtils.isEmpty(inputLine)) {
                    AbsStatData data = AntiSerializerRegistry.SingletonHolder.getInstance().antiSerialize(type, subType, inputLine);
                    // Lines that fail to deserialize, or records that decline upload, are skipped.
                    if (data == null || !data.shouldUpload()) {
                        continue;
                    }
                    if (data.needStatistic()) {
                        // One StatItem per file accumulates records: retries counts them and data
                        // holds their running sum through add.
                        if (item == null) {
                            item = new StatRecords.StatItem("", type, subType);
                        }
                        if (data != null) {
                            item.retries++;
                            if (item.data == null) {
                                item.data = data;
                            } else {
                                item.data = item.data.add(data);
                            }
                        }
                    } else {
                        XmLogger.log(type, subType, data.serialize());
                    }
                }
                // The average is the sum times 1 / count. For example, three records with a field
                // summing to 90 give 30 after multiply(1/3).
                if (item != null && item.data != null && item.data.shouldUpload()) {
                    AbsStatData data = item.data.multiply(1.0f / item.retries);
                    if (data != null) {
                        data.setIndicator("AVG");
                        XmLogger.log(item.category, item.payload, data.serialize());
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (bf != null) {
                    try {
                        bf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Queues an upload as message code 3, so the work runs after any writes already queued. The
     * listener is called later on the handler thread.
     */
    public final void uploadLog(XmApm.UploadCallback listener, String uploadFlag, String filePath, boolean isForceUpload) {
        if (writerHandler == null) {
            return;
        }
        UploadLogEntry uploadLogEntry = new UploadLogEntry(uploadFlag, filePath, listener, isForceUpload);
        Message paramMessage = writerHandler.obtainMessage();
        paramMessage.what = 3;
        paramMessage.obj = uploadLogEntry;
        writerHandler.sendMessage(paramMessage);
    }

    /**
     * Static descriptor of the dispatchMessage execution, passed to Factory.makeJP on every call.
     */
    private static /* synthetic */ JoinPoint.StaticPart ajc$tjp_0;

    /**
     * AspectJ
     */
    private static /* synthetic */ void ajc$preClinit() {
        // Describes WriterHandler.dispatchMessage by name, parameter type and return type for the
        // join points built in it.
        Factory factory = new Factory("LocalFileManager.java", WriterHandler.class);
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "dispatchMessage", "com.ximalaya.ting.android.apm.stat.LocalFileManager$WriterHandler", "android.os.Message", "msg", "", "void"), 126);
    }

    static {
        // Runs at class load, so ajc$tjp_0 is set before any WriterHandler can handle a message.
        ajc$preClinit();
    }
}
