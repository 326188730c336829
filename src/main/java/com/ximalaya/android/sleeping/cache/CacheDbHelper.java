/*
 * Opens the SQLite file request_cache.db at schema version 1 and creates its one request_cache
 * table on first open. onUpgrade is empty, so the schema is created but never migrated.
 */
package com.ximalaya.android.sleeping.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class CacheDbHelper extends SQLiteOpenHelper {

    public CacheDbHelper(Context context) {
        super(context, "request_cache.db", null, 1);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        AppMethodBeat.i(1764);
        // The url column holds an MD5 hash of the request key, not the raw URL; expire_time and
        // update_time are epoch seconds written by the save task.
        database.execSQL("create table if not exists request_cache (id integer primary key autoincrement, url text, content text, expire_time integer, update_time integer, deleteable integer)");
        AppMethodBeat.o(1764);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
