/*
 * Creates the SQLite file that holds queued trace events in a single table of autoincrement ids
 * and text content. The schema is version 2, and an upgrade from any older version drops the
 * events table and recreates it, which discards all stored events.
 */
package com.ximalaya.ting.android.xmtrace.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class EventDbHelper extends SQLiteOpenHelper {

    private Context context;

    EventDbHelper(Context context, String name) {
        super(context, name, null, 2);
        this.context = context;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        AppMethodBeat.i(5467);
        db.execSQL("create table if not exists events(_id integer primary key autoincrement,content text)");
        AppMethodBeat.o(5467);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppMethodBeat.i(5468);
        db.execSQL("drop table if exists events");
        onCreate(db);
        AppMethodBeat.o(5468);
    }
}
