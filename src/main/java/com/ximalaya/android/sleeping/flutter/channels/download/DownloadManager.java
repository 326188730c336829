/*
 * Wraps the FileDownloader library to run file downloads and mirrors each task's state in a SQLite
 * "task" table, keyed by the downloader's numeric task id written as a string. The public
 * operations change that table and drive the downloader. The inner listener receives the
 * downloader's callbacks, writes status and percentage progress back to the table, and forwards
 * them through notifyStatusChanged to the optional StatusListener. One shared instance comes from
 * getInstance, and taskDatabase must be assigned before any operation runs. A record already
 * marked CANCELED blocks further notifications and paused updates for that task.
 */
package com.ximalaya.android.sleeping.flutter.channels.download;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadList;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;

public class DownloadManager {
    /**
     * Optional receiver of status changes; when null, changes are only stored in the database.
     */
    StatusListener statusListener;
    /**
     * Never assigned here, yet every operation and callback dereferences it, so it must be set
     * before the first enqueue or query.
     */
    public TaskDatabase taskDatabase;
    public TaskStore taskStore;

    /**
     * One listener instance is shared by every task this manager creates, so callbacks tell tasks
     * apart only by the downloader id.
     */
    private DownloadTaskListener downloadListener;
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile DownloadManager instance;

    final class DownloadTaskListener extends FileDownloadListener {
        /**
         * The downloader calls this once a task is queued, so the record becomes ENQUEUED. Bytes
         * are multiplied as a long to avoid int overflow, and a zero total is skipped to avoid
         * dividing by zero; for example 512 of 2048 bytes gives 25.
         */
        @Override
        protected final void pending(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
            AppMethodBeat.i(1789);
            int taskId = baseDownloadTask.getId();
            int progress = 0;
            if (!(soFarBytes == 0 || totalBytes == 0)) {
                progress = (int) ((soFarBytes * 100L) / totalBytes);
            }
            String taskIdString = String.valueOf(taskId);
            DownloadManager.this.taskDatabase.updateProgress(taskIdString, DownloadStatus.ENQUEUED, progress);
            DownloadManager.this.notifyStatusChanged(taskIdString, DownloadStatus.ENQUEUED, progress);
            AppMethodBeat.o(1789);
        }

        /**
         * Runs repeatedly while bytes arrive and stores RUNNING with the same whole-percent
         * calculation as pending.
         */
        @Override
        protected final void progress(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
            AppMethodBeat.i(1790);
            int taskId = baseDownloadTask.getId();
            int progress = 0;
            if (!(soFarBytes == 0 || totalBytes == 0)) {
                progress = (int) ((soFarBytes * 100L) / totalBytes);
            }
            String taskIdString = String.valueOf(taskId);
            DownloadManager.this.taskDatabase.updateProgress(taskIdString, DownloadStatus.RUNNING, progress);
            DownloadManager.this.notifyStatusChanged(taskIdString, DownloadStatus.RUNNING, progress);
            AppMethodBeat.o(1790);
        }

        /**
         * Finishing always records 100 percent, whatever the last progress value was.
         */
        @Override
        protected final void completed(BaseDownloadTask baseDownloadTask) {
            AppMethodBeat.i(1791);
            int taskId = baseDownloadTask.getId();
            String taskIdString = String.valueOf(taskId);
            DownloadManager.this.taskDatabase.updateProgress(String.valueOf(taskId), DownloadStatus.COMPLETE, 100);
            DownloadManager.this.notifyStatusChanged(taskIdString, DownloadStatus.COMPLETE, 100);
            AppMethodBeat.o(1791);
        }

        /**
         * A pause caused by cancel must not overwrite the CANCELED status, so the stored record is
         * checked first and the callback is dropped if the task was canceled.
         */
        @Override
        protected final void paused(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
            AppMethodBeat.i(1792);
            int taskId = baseDownloadTask.getId();
            int progress = 0;
            if (!(soFarBytes == 0 || totalBytes == 0)) {
                progress = (int) ((soFarBytes * 100L) / totalBytes);
            }
            String taskIdString = String.valueOf(taskId);
            TaskRecord record = DownloadManager.this.taskDatabase.queryTask(taskIdString);
            if (record != null && record.status == DownloadStatus.CANCELED) {
                AppMethodBeat.o(1792);
                return;
            }
            DownloadManager.this.taskDatabase.updateProgress(taskIdString, DownloadStatus.PAUSED, progress);
            DownloadManager.this.notifyStatusChanged(taskIdString, DownloadStatus.PAUSED, progress);
            AppMethodBeat.o(1792);
        }

        /**
         * A failure stores FAILED and resets progress to 0, so restart later begins from a zero
         * display value.
         */
        @Override
        protected final void error(BaseDownloadTask baseDownloadTask, Throwable e) {
            AppMethodBeat.i(1793);
            String taskIdString = String.valueOf(baseDownloadTask.getId());
            DownloadManager.this.taskDatabase.updateProgress(taskIdString, DownloadStatus.FAILED, 0);
            DownloadManager.this.notifyStatusChanged(taskIdString, DownloadStatus.FAILED, 0);
            AppMethodBeat.o(1793);
        }

        /**
         * Warnings change neither the stored status nor the listener.
         */
        @Override
        protected final void warn(BaseDownloadTask baseDownloadTask) {
        }
    }

    private DownloadManager() {
        AppMethodBeat.i(916);
        this.downloadListener = new DownloadTaskListener();
        AppMethodBeat.o(916);
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static DownloadManager getInstance() {
        AppMethodBeat.i(915);
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        DownloadManager downloadManager = instance;
        AppMethodBeat.o(915);
        return downloadManager;
    }

    /**
     * Starts the download, then stores a fresh record with status ENQUEUED and progress 0, and
     * returns the downloader's id as a string.
     */
    public final String enqueue(String url, String savedDir, String fileName, String headers) {
        AppMethodBeat.i(917);
        if (TextUtils.isEmpty(fileName)) {
            // Without a file name, the text after the last '/' is used, so ".../a/b.mp3" gives
            // "b.mp3"; a URL with no '/' gives the whole URL.
            fileName = url.substring(url.lastIndexOf("/") + 1);
        }
        FileDownloader.getImpl();
        BaseDownloadTask task = FileDownloader.getImpl().create(url).setPath(savedDir + File.separator + fileName).setListener(this.downloadListener);
        if (!TextUtils.isEmpty(headers)) {
            // Headers use the form "Name: value; Name2: value2"; only pieces that split into
            // exactly two parts on ':' are added, so a value that itself contains ':' is dropped.
            String[] headerArray = headers.split(";");
            if (headerArray.length > 0) {
                int length = headerArray.length;
                int i = 0;
                while (i < length) {
                    String[] keyValueArray = headerArray[i].split(":");
                    if (keyValueArray.length == 2) {
                        task.addHeader(keyValueArray[0].trim(), keyValueArray[1].trim());
                    }
                    i++;
                }
            }
        }
        // The id comes from starting the task, so the record can only be written after the
        // download has begun.
        int taskId = task.start();
        String taskIdString = String.valueOf(taskId);
        SQLiteDatabase writableDatabase = this.taskDatabase.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("task_id", taskIdString);
        values.put("url", url);
        values.put("status", Integer.valueOf(DownloadStatus.ENQUEUED));
        values.put("progress", Integer.valueOf(0));
        values.put("file_name", fileName);
        values.put("saved_dir", savedDir);
        values.put("headers", headers);
        values.put("mime_type", "unknown");
        values.put("show_notification", Integer.valueOf(0));
        values.put("open_file_from_notification", Integer.valueOf(0));
        values.put("resumable", Integer.valueOf(0));
        values.put("time_created", Long.valueOf(System.currentTimeMillis()));
        // The lookup, the removal and the insert share one transaction; if any step throws,
        // setTransactionSuccessful is skipped and the transaction is rolled back.
        writableDatabase.beginTransaction();
        try {
            // An older task for the same file is dropped in favour of the new one
            TaskRecord existing = TaskDatabase.findTask(writableDatabase, url, savedDir, fileName);
            if (existing != null && !taskIdString.equals(existing.taskId)) {
                this.taskDatabase.deleteTask(existing.taskId);
            }
            // REPLACE overwrites any record already holding this task_id, such as one left by a
            // paused task that is enqueued again.
            writableDatabase.insertWithOnConflict("task", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writableDatabase.endTransaction();
        }
        String valueOf = String.valueOf(taskId);
        AppMethodBeat.o(917);
        return valueOf;
    }

    public final TaskRecord getTask(String taskId) {
        AppMethodBeat.i(918);
        TaskRecord taskRecord = this.taskDatabase.queryTask(taskId);
        AppMethodBeat.o(918);
        return taskRecord;
    }

    public final void pause(String taskId) {
        AppMethodBeat.i(919);
        // The record is flagged resumable before the downloader is paused; the PAUSED status
        // itself arrives later through the paused callback.
        SQLiteDatabase writableDatabase = this.taskDatabase.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("resumable", Integer.valueOf(1));
        writableDatabase.beginTransaction();
        try {
            writableDatabase.update("task", values, "task_id = ?", new String[]{taskId});
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writableDatabase.endTransaction();
        }
        // Integer.parseInt throws NumberFormatException if the id is not numeric.
        FileDownloader.getImpl().pause(Integer.parseInt(taskId));
        AppMethodBeat.o(919);
    }

    public final void cancel(String taskId) {
        AppMethodBeat.i(920);
        TaskRecord task = this.taskDatabase.queryTask(taskId);
        // Only a known task is paused, and its download data for the target path is cleared.
        if (task != null) {
            pause(taskId);
            FileDownloader.getImpl().clear(Integer.parseInt(taskId), task.savedDir + File.separator + task.fileName);
        }
        // The listener is notified before the record becomes CANCELED, because notifyStatusChanged
        // drops events for canceled records; reversing these two lines would silence the cancel
        // event.
        notifyStatusChanged(taskId, DownloadStatus.CANCELED, 0);
        this.taskDatabase.updateProgress(taskId, DownloadStatus.CANCELED, 0);
        AppMethodBeat.o(920);
    }

    public final void pauseAll() {
        AppMethodBeat.i(921);
        // Each matching task is notified first for the same reason as in cancel. The numeric
        // status codes in the query must stay equal to those in the update below.
        for (TaskRecord task : this.taskDatabase.query("select * from task where status in (0, 1, 2, 6)")) {
            notifyStatusChanged(task.taskId, DownloadStatus.CANCELED, 0);
        }
        SQLiteDatabase writableDatabase = this.taskDatabase.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(DownloadStatus.CANCELED));
        writableDatabase.beginTransaction();
        try {
            writableDatabase.update("task", values, "status in (?, ? ,?, ?)", new String[]{"0", "1", "2", "6"});
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writableDatabase.endTransaction();
        }
        FileDownloader.getImpl().pauseAll();
        AppMethodBeat.o(921);
    }

    public final boolean resume(String taskId) {
        AppMethodBeat.i(922);
        TaskRecord task = this.taskDatabase.queryTask(taskId);
        // Only a PAUSED task can resume; any other state returns false and changes nothing.
        if (task == null || task.status != DownloadStatus.PAUSED) {
            AppMethodBeat.o(922);
            return false;
        }
        this.taskDatabase.updateStatusKeepProgress(taskId, DownloadStatus.RUNNING, task.progress);
        // If the downloader still holds the task, it continues under the same id. Otherwise
        // enqueue starts a new task, which may receive a different id and replace this record.
        BaseDownloadTask.IRunningTask baseDownloadTask = FileDownloadList.getImpl().get(Integer.valueOf(taskId));
        if (baseDownloadTask != null) {
            baseDownloadTask.getOrigin().start();
        } else {
            enqueue(task.url, task.savedDir, task.fileName, task.headers);
        }
        AppMethodBeat.o(922);
        return true;
    }

    public final boolean restart(String taskId) {
        AppMethodBeat.i(923);
        TaskRecord task = this.taskDatabase.queryTask(taskId);
        // Only FAILED or CANCELED tasks can be restarted.
        if (task == null || (task.status != DownloadStatus.FAILED && task.status != DownloadStatus.CANCELED)) {
            AppMethodBeat.o(923);
            return false;
        }
        this.taskDatabase.updateStatusKeepProgress(taskId, DownloadStatus.RUNNING, task.progress);
        BaseDownloadTask.IRunningTask baseDownloadTask = FileDownloadList.getImpl().get(Integer.valueOf(taskId));
        if (baseDownloadTask != null) {
            // reuse resets the finished task so that start can run it again.
            baseDownloadTask.getOrigin().reuse();
            baseDownloadTask.getOrigin().start();
        } else {
            enqueue(task.url, task.savedDir, task.fileName, task.headers);
        }
        AppMethodBeat.o(923);
        return true;
    }

    public final boolean delete(String taskId) {
        AppMethodBeat.i(924);
        // Cancel comes first so that no callback rewrites the record while the file and the row
        // are being removed.
        cancel(taskId);
        TaskRecord task = this.taskDatabase.queryTask(taskId);
        if (task != null) {
            String fileName = task.fileName;
            if (fileName == null) {
                // The same last-'/' rule as in enqueue rebuilds the file name when none was
                // stored.
                fileName = task.url.substring(task.url.lastIndexOf("/") + 1, task.url.length());
            }
            String filePath = task.savedDir + File.separator + fileName;
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            this.taskDatabase.deleteTask(taskId);
            AppMethodBeat.o(924);
            // True means a record existed and was removed; false means the id was unknown,
            // although cancel still ran.
            return true;
        }
        AppMethodBeat.o(924);
        return false;
    }

    private void notifyStatusChanged(String taskId, int status, int progress) {
        AppMethodBeat.i(925);
        Log.e("111", "---onStatusChanged---" + taskId + "----" + status + "----" + progress);
        if (this.statusListener != null) {
            // Events are sent only for tasks that still exist and are not CANCELED.
            TaskRecord task = this.taskDatabase.queryTask(taskId);
            if (!(task == null || task.status == DownloadStatus.CANCELED)) {
                this.statusListener.onStatusChanged(taskId, status, progress);
            }
        }
        AppMethodBeat.o(925);
    }
}
