/*
 * Binds a database and a table name once, so callers can insert ContentValues rows without
 * repeating the table; it adds no checks or transactions.
 */
package com.ximalaya.ting.android.downloadservice.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Writes rows into one table of a database.
 */
public final class RequestBuilder {
    private final SQLiteDatabase db;
    private final String table;

    public RequestBuilder(SQLiteDatabase db, String table) {
        this.db = db;
        this.table = table;
    }

    /** The new row's id, or -1 when the insert failed. */
    public long insert(ContentValues values) {
        // With no nullColumnHack, an empty values set cannot be inserted and gives -1.
        return db.insert(table, null, values);
    }
}
