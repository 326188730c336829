/*
 * Stores trace events as text rows in SQLite and reads them back oldest first in batches.
 * getInstance lazily creates one shared instance with double-checked locking, and the constructor
 * opens the writable database once. readEvents returns the oldest rows joined by newlines together
 * with the last id read. That id can be passed to deleteUpToId, which removes that batch and every
 * older row.
 */
package com.ximalaya.ting.android.xmtrace.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteStatement;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

public class TraceDatabase {

    private final int DB_VERSION = 2;
    private EventDbHelper helper;
    private SQLiteDatabase db;

    private static volatile TraceDatabase instance;

    /**
     * If opening throws, db stays null; a full-disk failure is not even printed.
     */
    private TraceDatabase(Context context) {
        AppMethodBeat.i(5624);
        helper = new EventDbHelper(context, "TraceDb.db");
        try {
            db = helper.getWritableDatabase();
        } catch (SQLiteFullException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(5624);
    }

    /**
     * Only the context from the first call is used, and later calls get the same instance whatever
     * they pass.
     */
    public static TraceDatabase getInstance(Context context) {
        AppMethodBeat.i(5625);
        if (instance == null) {
            synchronized (TraceDatabase.class) {
                if (instance == null) {
                    instance = new TraceDatabase(context);
                }
            }
        }
        TraceDatabase traceDatabase = instance;
        AppMethodBeat.o(5625);
        return traceDatabase;
    }

    /**
     * Returns the new row id, or -1 when the insert throws.
     */
    public final synchronized long insertEvent(String jsonData) {
        AppMethodBeat.i(5626);
        long id = -1;
        try {
            SQLiteStatement insertStm = db
                    .compileStatement("insert into events(content) values(?)");
            insertStm.bindString(1, jsonData);
            id = insertStm.executeInsert();
            return id;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AppMethodBeat.o(5626);
        }
        return id;
    }

    /**
     * Deletes every row with id up to and including maxId, and returns true only if at least one
     * row was removed.
     */
    public final synchronized boolean deleteUpToId(int maxId) {
        AppMethodBeat.i(5627);
        String sql = "delete from events where "
                + "_id <= " + maxId;
        try {
            SQLiteStatement statement = db.compileStatement(sql);
            int result = statement.executeUpdateDelete();
            if (result > 0) {
                AppMethodBeat.o(5627);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(5627);
        return false;
    }

    public final synchronized boolean deleteById(long id) {
        AppMethodBeat.i(5628);
        String sql = "delete from events where "
                + "_id = " + id;
        try {
            SQLiteStatement statement = db.compileStatement(sql);
            int result = statement.executeUpdateDelete();
            if (result > 0) {
                AppMethodBeat.o(5628);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(5628);
        return false;
    }

    /**
     * Deletes the itemSize rows with the highest ids; for example, with ids 1 to 10 and itemSize 3
     * it removes 8, 9 and 10.
     */
    public final boolean deleteLatest(int itemSize) {
        AppMethodBeat.i(5629);
        String sql = "delete from events where _id in (select _id from events order by _id desc limit ?)";
        try {
            SQLiteStatement statement = db.compileStatement(sql);
            statement.bindLong(1, itemSize);
            int result = statement.executeUpdateDelete();
            if (result > 0) {
                AppMethodBeat.o(5629);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(5629);
        return false;
    }

    /**
     * Reads up to maxSize rows, oldest first, with each content followed by a newline. On an empty
     * table id is 0, and on failure content stays null and id stays 0.
     */
    public final synchronized EventRecord readEvents(long maxSize) {
        AppMethodBeat.i(5630);
        EventRecord eventRecord = new EventRecord();
        try {
            Cursor cursor = db.rawQuery("select * from events order by _id asc Limit " + maxSize, null);
            StringBuilder sb = new StringBuilder();

            // Rows come in ascending id order, so the last assignment leaves the highest id in the
            // batch; rows 4, 5 and 9 give 9.
            int id = 0;
            if (cursor.moveToFirst()) {
                do {
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    id = cursor.getInt(cursor.getColumnIndex("_id"));
                    sb.append(content).append('\n');
                } while (cursor.moveToNext());
            }

            eventRecord.content = sb.toString();
            eventRecord.id = id;

            cursor.close();
            return eventRecord;
        } catch (Exception e) {
        } finally {
            AppMethodBeat.o(5630);
        }
        return eventRecord;
    }

    /**
     * Returns up to 200 contents, newest first; if reading fails part way, the rows already
     * collected are returned.
     */
    public final List<String> loadRecent() {
        AppMethodBeat.i(5631);
        List<String> result = new ArrayList<>(50);
        try {
            Cursor cursor = db.rawQuery("select * from events order by _id desc Limit 200", null);

            if (cursor.moveToFirst()) {
                do {
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    result.add(content);
                } while (cursor.moveToNext());
            }

            cursor.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(5631);
        return result;
    }

    /**
     * Removes all rows; because the key is autoincrement, new ids keep rising rather than
     * restarting.
     */
    public final synchronized void clearEvents() {
        AppMethodBeat.i(5632);
        String sql = "delete from events";
        SQLiteStatement statement = db.compileStatement(sql);
        statement.executeUpdateDelete();
        AppMethodBeat.o(5632);
    }

    /**
     * Counts by loading every row into a cursor and taking its size, and returns 0 on failure.
     */
    public final synchronized long countEvents() {
        AppMethodBeat.i(5633);
        long counts = 0;
        try {
            Cursor cursor = db.rawQuery("select * from events", null);
            if (cursor == null) {
                AppMethodBeat.o(5633);
                return counts;
            }

            counts = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            counts = 0;
        }
        AppMethodBeat.o(5633);
        return counts;
    }
}
