package com.ximalaya.ting.android.downloadservice.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Brings an older "newtrack" table up to the columns listed in TrackColumns.
 */
public final class DatabaseUtils {

    private DatabaseUtils() {
    }

    /** Adds each column of TrackColumns.columnTypes that the table lacks. */
    public static void updateTableColumn(SQLiteDatabase db) {
        Set<String> existing = new HashSet<>();
        Cursor cursor = db.rawQuery("pragma table_info(newtrack)", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                existing.add(cursor.getString(nameIndex));
            }
        } finally {
            // Closed in finally, so a failed read does not leave the cursor open before the ALTER
            // statements run.
            cursor.close();
        }
        for (Map.Entry<String, Integer> column : TrackColumns.columnTypes.entrySet()) {
            if (existing.contains(column.getKey())) {
                continue;
            }
            int type = column.getValue();
            // TYPE_TEXT maps to text, TYPE_REAL to real, and any other code to integer.
            String sqlType = type == TrackColumns.TYPE_TEXT ? "text"
                    : type == TrackColumns.TYPE_REAL ? "real" : "integer";
            db.execSQL("alter table newtrack add column " + column.getKey() + " " + sqlType);
        }
    }
}
