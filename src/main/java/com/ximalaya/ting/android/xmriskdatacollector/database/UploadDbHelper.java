/*
 * Keeps a local SQLite queue of upload payloads, each stored with its target URL, in a single
 * table of the "tracker.db" database. saveData checks the payload and the row count before
 * inserting. getWithLimit reads a batch of rows back as UploadEntity objects, and removeDataById
 * deletes one row by its id. Every read and write goes through one lazily opened writable
 * database. Inserts and deletes are synchronized on the helper and run inside their own
 * transactions. Query and database errors are caught and printed, and callers get -1, null or an
 * empty list instead of an exception.
 */
package com.ximalaya.ting.android.xmriskdatacollector.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UploadDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "tracker.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_NAME = "upload_checker";

    private static final String ID = "id";

    private static final String KEY_UPLOAD_DATA = "upload_data";//上报的data

    private static final String KEY_UPLOAD_URL = "upload_url";//上报的url

    private static final String TAG = "UploadDbHelper";

    //最大存储__1000条
    private static final int MAX_DB_ITEM = 1000;

    //data最长10^5个字
    private static final int MAX_DATA_LEN = 10000 * 10;

    //url最长1000个字
    private static final int MAX_URL_LEN = 10 * 100;

    private SQLiteDatabase db;

    public UploadDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // The column order id, data, url matters: getWithLimit queries with a null projection
            // and reads the columns by index 0, 1 and 2.
            String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                    + ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + KEY_UPLOAD_DATA + " VARCHAR(" + MAX_DATA_LEN + ")" + ","
                    + KEY_UPLOAD_URL + " VARCHAR(" + MAX_URL_LEN + ")"
                    + ")";
            db.execSQL(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the writable database on first use with double-checked locking on this helper. The
     * same monitor is held by the synchronized insert and delete methods.
     */
    private SQLiteDatabase getDb() {
        if (db == null) {
            synchronized (this) {
                if (db == null) {
                    db = getWritableDatabase();
                }
            }
        }
        return db;
    }

    /**
     * Returns null instead of throwing when the query fails, and getWithLimit maps that null to an
     * empty list.
     */
    private Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder, String limit) {
        Cursor cursor = null;
        try {
            cursor = getDb().query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder, limit);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns -1 on failure, which saveData treats as a reason not to insert.
     */
    private long count(String selection, String[] selectionArgs) {
        try {
            return DatabaseUtils.queryNumEntries(getDb(), TABLE_NAME, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns the new row id, or -1 if the insert threw. endTransaction always runs in the finally
     * block, so a failed insert rolls back and does not leave the transaction open.
     */
    private synchronized long insert(ContentValues values) {
        long id = -1;
        try {
            getDb().beginTransaction();
            id = getDb().insert(TABLE_NAME, null, values);
            getDb().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                getDb().endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    private synchronized int delete(String where, String[] whereArgs) {
        int id = -1;
        try {
            getDb().beginTransaction();
            id = getDb().delete(TABLE_NAME, where, whereArgs);
            getDb().setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                getDb().endTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * Silently drops null or empty payloads, payloads longer than 100000 chars, and any payload
     * when the count query failed or the table already holds 1000 rows. A null url is stored as
     * "".
     */
    public void saveData(String uploadDataSt, String url) {
        if (TextUtils.isEmpty(uploadDataSt)) {
            return;
        }
        if (uploadDataSt.length() > MAX_DATA_LEN) {
            return;
        }
        long count = count(null, null);
        if (count == -1 || count >= MAX_DB_ITEM) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(KEY_UPLOAD_DATA, uploadDataSt);
        if(url==null){
            url = "";
        }
        values.put(KEY_UPLOAD_URL, url);
        insert(values);
    }

    public void removeDataById(int id) {
        String where = ID + " = ?";
        delete(where, new String[]{String.valueOf(id)});
    }

    public List<UploadEntity> getWithLimit(int limit) {
        // Builds the "offset,count" LIMIT form, for example limit 50 gives "0,50", which reads at
        // most 50 rows from the start. No sort order is given, so the row order is whatever SQLite
        // returns.
        String limitStr = 0 + "," + limit;
        Cursor cursor = query(null, null, null, null, limitStr);
        if (cursor == null) {
            return Collections.emptyList();
        }
        List<UploadEntity> returnList = new ArrayList<>();
        try {
            // If reading a row throws, the rows already read are still returned and the cursor is
            // closed in finally.
            while (cursor.moveToNext()) {
                int idSn = cursor.getInt(0);
                String uploadDataSt = cursor.getString(1);
                String urlSt = cursor.getString(2);
                UploadEntity entity = new UploadEntity(idSn, uploadDataSt, urlSt);
                returnList.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return returnList;
    }

    /**
     * Left empty because the schema has only ever had DB_VERSION 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    static public class UploadEntity {
        private int id;
        private String data;
        private String url;

        public UploadEntity(int idSn, String dataSt, String urlSt) {
            id = idSn;
            data = dataSt;
            url = urlSt;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
