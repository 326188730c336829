/*
 * Watches a log directory for newly created files and moves finished logs into a sibling
 * "tmp_<name>" directory, then hands that directory's contents to the configured upload handler.
 * Each file-creation event removes non-"xmlog" files and posts a move request to a dedicated
 * background thread. All file moving and uploading runs there. asyncFlush schedules a forced flush
 * that moves every file, not just the older ones. The tmp path is computed once and cached. A
 * legacy sibling "tmp" directory is merged into it before each upload.
 */
package com.ximalaya.ting.android.xmlog.manager;

import android.content.Context;
import android.os.FileObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ximalaya.ting.android.xmlog.XmLogger;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LogFileObserver extends FileObserver {

    private String logDirPath;
    private static final String TAG = LogFileObserver.class.getSimpleName();
    /**
     * An empty string means the tmp path is not yet known or could not be made. Each user calls
     * initTmpLogDir first and stops when it is still empty.
     */
    private String tmpLogDir = "";
    private XmLogConfig config;
    /**
     * Static and shared, so constructing another observer replaces the handler every instance
     * posts to.
     */
    private static FileMoveHandler fileMoveHandler;
    private static final int EVENT_FLUSH = 1;
    private static final int EVENT_MOVE = 2;

    public LogFileObserver(Context context, String logDirPath, XmLogConfig config) {
        // Only CREATE events are delivered, so the switch in onEvent only acts on that case.
        super(logDirPath, FileObserver.CREATE);
        AppMethodBeat.i(35483);
        this.config = config;
        this.logDirPath = logDirPath;
        // A new thread is started for each instance, so file moves run off the observer's event
        // thread.
        HandlerThread reportThread = new HandlerThread("xlog file move thread");
        reportThread.start();
        fileMoveHandler = new FileMoveHandler(reportThread.getLooper());
        AppMethodBeat.o(35483);
    }

    @Override
    public void onEvent(int event, String path) {
        AppMethodBeat.i(35484);
        // When uploading is disallowed, files are left in place and only Xlog.checkLogDir runs.
        if (!config.canUpload() || XmLogger.isNotSend()) {
            Xlog.checkLogDir();
            AppMethodBeat.o(35484);
            return;
        }
        switch (event) {
            case FileObserver.CREATE:
                FileUtil.cleanUnFormalFile(logDirPath);
                if (fileMoveHandler != null) {
                    fileMoveHandler.sendMessage(fileMoveHandler.obtainMessage(EVENT_MOVE));
                }
                break;
            default:
                break;
        }
        AppMethodBeat.o(35484);
    }

    /**
     * A non-static inner class, so it reads logDirPath, tmpLogDir and config from the observer
     * that created it.
     */
    class FileMoveHandler extends Handler {

        FileMoveHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            AppMethodBeat.i(35437);
            super.handleMessage(msg);
            switch (msg.what) {
                case EVENT_FLUSH:
                    //flush当前的xlog内容到文件close，等待上传
                    XmLogger.flush(true);
                    flushFile();
                    break;
                case EVENT_MOVE:
                    // The newest file is left behind, so a move triggered by a creation event
                    // never takes every file.
                    ArrayList<File> fileList = FileUtil.getCanUploadFiles(logDirPath);
                    if (fileList != null && fileList.size() > 0) {
                        initTmpLogDir();
                        new File(tmpLogDir).mkdirs();
                        moveFile(fileList, tmpLogDir);
                    }
                    break;
                default:
                    break;
            }
            AppMethodBeat.o(35437);
        }
    }

    public void asyncFlush(long delayMillis) {
        AppMethodBeat.i(35485);
        // This fails with an exception if no observer has been constructed yet, because the static
        // handler is then null.
        fileMoveHandler.sendMessageDelayed(fileMoveHandler.obtainMessage(EVENT_FLUSH), delayMillis);
        AppMethodBeat.o(35485);
    }

    private void flushFile() {
        AppMethodBeat.i(35486);

        if (!config.canUpload()) {
            AppMethodBeat.o(35486);
            return;
        }

        initTmpLogDir();
        if (TextUtils.isEmpty(tmpLogDir)) {
            AppMethodBeat.o(35486);
            return;
        }

        try {
            File tmpFileDir = new File(tmpLogDir);
            // The method stops only when the directory does not exist and cannot be created.
            if (!tmpFileDir.exists() && !tmpFileDir.isDirectory() && !tmpFileDir.mkdirs()) {
                AppMethodBeat.o(35486);
                return;
            }
            // A null result from getAllFile is passed on. moveFile then skips the loop but still
            // runs the upload check.
            moveFile(FileUtil.getAllFile(logDirPath), tmpLogDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(35486);
    }

    private void moveFile(List<File> fileList, String dirPath) {
        AppMethodBeat.i(35487);
        if (fileList != null && fileList.size() > 0) {
            for (File file : fileList) {
                if (!file.exists() || !file.isFile()) {
                    continue;
                }
                String fileName = file.getName();
                int dotIndex = fileName.lastIndexOf('.');
                // The variable holds the part of the name before the last dot, or the whole name
                // if there is no dot. For example, "a.log" becomes "a_T.xlog", where T is the
                // current millisecond time.
                String extension = dotIndex >= 0 ? fileName.substring(0, dotIndex) : fileName;
                fileName = extension + "_" + System.currentTimeMillis() + ".xlog";
                File newFile = new File(dirPath, fileName);
                // An existing target is removed so the rename can take its place. Rename failures
                // are ignored, and the source file then stays in the log directory.
                if (newFile.exists()) {
                    newFile.delete();
                }
                file.renameTo(newFile);
            }
        }

        // This runs even when nothing was moved, so files left from earlier moves are still
        // offered for upload.
        checkAndUploadFile();
        AppMethodBeat.o(35487);
    }

    private void checkAndUploadFile() {
        AppMethodBeat.i(35488);
        initTmpLogDir();
        if (TextUtils.isEmpty(tmpLogDir)) {
            AppMethodBeat.o(35488);
            return;
        }
        //做兼容，补齐旧版本tmp里面的文件
        compatibleOld();

        File logDir = new File(tmpLogDir);
        File[] files = logDir.listFiles();
        if (files != null && files.length > 0) {
            // The whole listing of the tmp directory is passed on, subdirectories included.
            List fileList = Arrays.asList(files);
            // Files stay in the tmp directory when no handler is set or file writing is disabled.
            if (config.getUploadHandler() != null && config.isWritFileEnable()) {
                config.getUploadHandler().uploadFileList(fileList);
            }
        }
        AppMethodBeat.o(35488);
    }

    private void compatibleOld() {
        AppMethodBeat.i(35489);
        try {
            File targetDir = new File(logDirPath);
            // The legacy directory is the sibling named plain "tmp", as distinct from "tmp_<name>"
            // used by initTmpLogDir.
            String xmLogDir = targetDir.getParent() + File.separator + "tmp";
            File dir = new File(xmLogDir);
            if (dir.exists() && dir.isDirectory()) {
                //把旧文件夹里的文件移到当前的tmp文件夹
                List<File> fileList = FileUtil.getAllFile(dir);
                if (fileList != null && fileList.size() > 0) {
                    for (File file : fileList) {
                        if (!file.exists() || !file.isFile()) {
                            continue;
                        }
                        // Names are kept unchanged here, and a file of the same name already in
                        // the tmp directory is replaced.
                        File newFile = new File(tmpLogDir, file.getName());
                        if (newFile.exists()) {
                            newFile.delete();
                        }
                        file.renameTo(newFile);
                    }
                    // Removal of the legacy directory is attempted only when it held at least one
                    // entry. It succeeds only if every entry was moved out.
                    dir.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(35489);
    }

    private void initTmpLogDir() {
        AppMethodBeat.i(35490);
        if (!TextUtils.isEmpty(tmpLogDir)) {
            AppMethodBeat.o(35490);
            return;
        }
        File targetDir = new File(logDirPath);
        if (targetDir.exists() && targetDir.isDirectory()) {
            // For example, a log directory ".../xlog" gives ".../tmp_xlog".
            tmpLogDir = targetDir.getParent() + File.separator + "tmp_" + targetDir.getName();
            AppMethodBeat.o(35490);
            return;
        } else if (targetDir.mkdirs()) {
            tmpLogDir = targetDir.getParent() + File.separator + "tmp_" + targetDir.getName();
            AppMethodBeat.o(35490);
            return;
        }
        tmpLogDir = "";
        AppMethodBeat.o(35490);
    }

    public static FileMoveHandler getFileMoveHandler() {
        // Returns null until the first observer has been constructed.
        return fileMoveHandler;
    }
}
