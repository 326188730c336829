/*
 * Stores video cache bookkeeping in an SQLite database: a video table with one row per cached URL,
 * and a video_part table whose rows point back to a video through video_id. InstanceHolder builds
 * one shared instance on its first getInstance call, and the constructor opens the database for
 * writing; every method works on that handle. Reads hand their cursors to VideoCacheRecord, which
 * builds a record from the first row and closes the cursor. Updates stamp last_use_time, which is
 * what lets findOldest pick the least recently used video.
 */
package com.ximalaya.ting.android.xmplaysdk.video.cache2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ximalaya.ting.android.xmplaysdk.video.ProxyManager;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class VideoCacheDatabase {
    public SQLiteDatabase database;

    /**
     * Version 1 helper that reads its context from ProxyManager's config, so that config must be
     * set before the first getInstance call.
     */
    static final class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper() {
            super(ProxyManager.Holder.instance.config.context, "VideoCache.db", (SQLiteDatabase.CursorFactory) null, 1);
        }

        @Override // android.database.sqlite.SQLiteOpenHelper
        public final void onCreate(SQLiteDatabase db) {
            AppMethodBeat.i(41031);
            db.execSQL("create table if not exists video (id integer primary key autoincrement, url text, cache_dir text, size text, create_time integer, last_use_time integer);");
            db.execSQL("create table if not exists video_part (id integer primary key autoincrement, video_id integer, start integer, end integer, cache_name text, create_time integer, last_use_time integer);");
            AppMethodBeat.o(41031);
        }

        @Override // android.database.sqlite.SQLiteOpenHelper
        public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            AppMethodBeat.i(41032);
            // Any upgrade drops both tables and recreates them empty, so cached entries are lost
            // rather than migrated.
            db.execSQL("DROP TABLE video");
            db.execSQL("DROP TABLE video_part");
            db.execSQL("create table if not exists video (id integer primary key autoincrement, url text, cache_dir text, size text, create_time integer, last_use_time integer);");
            db.execSQL("create table if not exists video_part (id integer primary key autoincrement, video_id integer, start integer, end integer, cache_name text, create_time integer, last_use_time integer);");
            AppMethodBeat.o(41032);
        }
    }

    private VideoCacheDatabase() {
        AppMethodBeat.i(41208);
        // getWritableDatabase creates the file and runs onCreate on first use, so building the
        // instance can do disk I/O.
        this.database = new OpenHelper().getWritableDatabase();
        AppMethodBeat.o(41208);
    }

    /**
     * Package-visible route to the private constructor, used by InstanceHolder; the byte is
     * ignored.
     */
    VideoCacheDatabase(byte b) {
        this();
    }

    /**
     * Sorts ascending by last_use_time, so the smallest timestamp, the least recently used video,
     * comes first; returns null when the table is empty. On a hit, fromCursor closes the cursor.
     */
    public final VideoCacheRecord findOldest() {
        AppMethodBeat.i(41209);
        Cursor cursor = this.database.rawQuery("SELECT * FROM video ORDER BY last_use_time LIMIT 1", null);
        if (cursor != null && cursor.moveToFirst()) {
            VideoCacheRecord fromCursor = VideoCacheRecord.fromCursor(cursor);
            AppMethodBeat.o(41209);
            return fromCursor;
        }
        if (cursor != null) {
            cursor.close();
        }
        AppMethodBeat.o(41209);
        return null;
    }

    /**
     * Returns the first row whose url matches exactly, or null; fromCursor closes the cursor in
     * both cases.
     */
    public final VideoCacheRecord findByUrl(String url) {
        AppMethodBeat.i(41210);
        VideoCacheRecord videoCacheRecord = VideoCacheRecord.fromCursor(this.database.query("video", null, "url=?", new String[]{url}, null, null, null));
        AppMethodBeat.o(41210);
        return videoCacheRecord;
    }

    /**
     * Removes only video rows and returns how many were removed; video_part rows for those ids are
     * left in place.
     */
    public final int deleteByUrl(String url) {
        AppMethodBeat.i(41211);
        int delete = this.database.delete("video", "url=?", new String[]{url});
        AppMethodBeat.o(41211);
        return delete;
    }

    /**
     * Deletes the video row, then every part with that video_id, as two separate statements.
     */
    public final void deleteVideoById(long id) {
        AppMethodBeat.i(41212);
        this.database.delete("video", "id=?", new String[]{String.valueOf(id)});
        this.database.delete("video_part", "video_id=?", new String[]{String.valueOf(id)});
        AppMethodBeat.o(41212);
    }

    public final void deletePartById(long id) {
        AppMethodBeat.i(41213);
        this.database.delete("video_part", "id=?", new String[]{String.valueOf(id)});
        AppMethodBeat.o(41213);
    }

    public final void updateVideo(VideoCacheRecord record) {
        AppMethodBeat.i(41214);
        // Mutates the caller's record, so after the call its lastUseTime matches the stored value;
        // this is what moves the row later in findOldest's order.
        record.lastUseTime = System.currentTimeMillis();
        ContentValues values = VideoCacheRecord.toContentValues(record);
        // toContentValues leaves id out; putting it back with the same value keeps the row's key
        // unchanged.
        values.put("id", Long.valueOf(record.id));
        this.database.update("video", values, "id=?", new String[]{String.valueOf(record.id)});
        AppMethodBeat.o(41214);
    }

    public final void updatePart(VideoPartRecord part) {
        AppMethodBeat.i(41215);
        part.lastUseTime = System.currentTimeMillis();
        ContentValues values = VideoPartRecord.toContentValues(part);
        values.put("id", Long.valueOf(part.id));
        this.database.update("video_part", values, "id=?", new String[]{String.valueOf(part.id)});
        AppMethodBeat.o(41215);
    }

    public static final class InstanceHolder {
        private static final VideoCacheDatabase INSTANCE;

        static {
            AppMethodBeat.i(41216);
            INSTANCE = new VideoCacheDatabase((byte) 0);
            AppMethodBeat.o(41216);
        }

        public static VideoCacheDatabase getInstance() {
            return INSTANCE;
        }
    }
}
