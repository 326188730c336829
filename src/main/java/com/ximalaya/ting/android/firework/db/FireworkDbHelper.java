/*
 * Opens the named database at schema version 2 and creates three tables: the show history, the
 * global control rows keyed by tag, and the per-firework rows keyed by planId and fireworkId.
 * onUpgrade drops only firework_show_info and then reruns onCreate. Because of the "if not exists"
 * clauses, global_control and firework_info keep their rows, while the show history is recreated
 * empty.
 */
package com.ximalaya.ting.android.firework.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class FireworkDbHelper extends SQLiteOpenHelper {
    FireworkDbHelper(Context context, String name) {
        super(context, name, null, 2);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        AppMethodBeat.i(6001);
        db.execSQL("create table if not exists firework_show_info(_id integer primary key autoincrement,firework_id integer,show_time Long,res_md5 text,dest_url text,res_type integer,other text)");
        db.execSQL("create table if not exists global_control(tag text primary key,intervalMilliseconds Long,lastPopupTime Long,limitCount integer,resourceIntervals Long,todayInitTime Long,showCount integer,other text)");
        db.execSQL("create table if not exists firework_info(planId integer,fireworkId integer,hasShow integer,lastShowTime Long,destUrl text,resMd5 text,other text,primary key(planId,fireworkId))");
        AppMethodBeat.o(6001);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        AppMethodBeat.i(6002);
        db.execSQL("drop table if exists firework_show_info");
        onCreate(db);
        AppMethodBeat.o(6002);
    }
}
