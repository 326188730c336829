/*
 * Supplies an SQLite corruption callback that keeps a reference to one DatabaseHandle but does
 * nothing when corruption is reported.
 */
package com.dortatia.sqflite;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

final class CorruptionHandler implements DatabaseErrorHandler {
    final DatabaseHandle handle;

    CorruptionHandler(DatabaseHandle handle) {
        this.handle = handle;
    }
    @Override
    public final void onCorruption(SQLiteDatabase dbObj) {
    }
}
