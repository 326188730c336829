/*
 * Owns the one SQLite database behind the download queue and turns its rows into TaskRecord
 * objects. The instance is built on the first getInstance call. Every query goes through readAll,
 * which walks the cursor into a list and closes it, so no caller ever holds a cursor. Reads use
 * getReadableDatabase and writes use getWritableDatabase on the same helper, while findTask works
 * on a database its caller already opened.
 */
package com.ximalaya.android.sleeping.flutter.channels.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The download queue's SQLite table "task", one row per download, keyed by task_id (the
 * FileDownloader id as a decimal string).
 */
public class TaskDatabase {
    private static volatile TaskDatabase instance;

    public final SQLiteOpenHelper dbHelper;

    private TaskDatabase(Context context) {
        // The version is 1 and onUpgrade is empty, so raising the version number would leave the
        // existing table unchanged.
        dbHelper = new SQLiteOpenHelper(context, "download_tasks.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // task_id is UNIQUE, so each id has at most one row, and the first row that
                // queryTask picks is the only one.
                db.execSQL("CREATE TABLE task (id INTEGER PRIMARY KEY AUTOINCREMENT, task_id VARCHAR(256) UNIQUE, "
                        + "url TEXT, status INTEGER DEFAULT 0, progress INTEGER DEFAULT 0, file_name TEXT, "
                        + "saved_dir TEXT, headers TEXT, mime_type VARCHAR(128), resumable TINYINT DEFAULT 0, "
                        + "show_notification TINYINT DEFAULT 0, open_file_from_notification TINYINT DEFAULT 0, "
                        + "time_created INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static TaskDatabase getInstance(Context context) {
        // Double-checked locking. The volatile field makes the fully built instance visible to
        // other threads, and the second check inside the lock stops two threads from building two
        // helpers.
        if (instance == null) {
            synchronized (TaskDatabase.class) {
                if (instance == null) {
                    // Keeping the application context means the singleton does not hold on to an
                    // activity passed in.
                    instance = new TaskDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private static TaskRecord read(Cursor c) {
        TaskRecord r = new TaskRecord();
        // getColumnIndexOrThrow throws IllegalArgumentException for a missing column. Any query
        // read here must therefore select task_id, url, status, progress, file_name, saved_dir and
        // headers; other columns are ignored.
        r.taskId = c.getString(c.getColumnIndexOrThrow("task_id"));
        r.url = c.getString(c.getColumnIndexOrThrow("url"));
        r.status = c.getInt(c.getColumnIndexOrThrow("status"));
        r.progress = c.getInt(c.getColumnIndexOrThrow("progress"));
        r.fileName = c.getString(c.getColumnIndexOrThrow("file_name"));
        r.savedDir = c.getString(c.getColumnIndexOrThrow("saved_dir"));
        r.headers = c.getString(c.getColumnIndexOrThrow("headers"));
        return r;
    }

    private static List<TaskRecord> readAll(Cursor c) {
        List<TaskRecord> list = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                list.add(read(c));
            }
        } finally {
            // The cursor is closed even when read throws.
            c.close();
        }
        return list;
    }

    public List<TaskRecord> query(String sql) {
        // sql runs exactly as given, with no bound arguments.
        return readAll(dbHelper.getReadableDatabase().rawQuery(sql, null));
    }

    public TaskRecord queryTask(String taskId) {
        List<TaskRecord> list = readAll(dbHelper.getReadableDatabase()
                .rawQuery("select * from task where task_id = ?", new String[]{taskId}));
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The row for the same url and target file, or null.
     */
    public static TaskRecord findTask(SQLiteDatabase db, String url, String savedDir, String fileName) {
        List<TaskRecord> list = readAll(db.rawQuery(
                "select * from task where url = ? and saved_dir = ? and file_name = ?",
                new String[]{url, savedDir, fileName}));
        return list.isEmpty() ? null : list.get(0);
    }

    public void updateProgress(String taskId, int status, int progress) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("progress", progress);
        // When no row has this task_id, zero rows are updated and no error is raised.
        dbHelper.getWritableDatabase().update("task", values, "task_id = ?", new String[]{taskId});
    }

    /**
     * Sets the status; the progress written is the one the caller read from the row.
     */
    public void updateStatusKeepProgress(String taskId, int status, int progress) {
        updateProgress(taskId, status, progress);
    }

    public void deleteTask(String taskId) {
        // Deleting an unknown id removes nothing and does not fail.
        dbHelper.getWritableDatabase().delete("task", "task_id = ?", new String[]{taskId});
    }
}
