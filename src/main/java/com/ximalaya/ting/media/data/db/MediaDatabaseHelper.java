/*
 * Keeps a SQLite store of cached media entries and the byte ranges cached for each, named from
 * FetchManager's package plus the configured cache name. Query and write methods use the held
 * handle directly, so ensureDatabase must run first; close drops the handle so the next
 * ensureDatabase reopens it. The update methods stamp the current time into last_use_time, which
 * findLeastRecentUsed sorts on.
 */
package com.ximalaya.ting.media.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ximalaya.ting.media.data.CacheConfig;
import com.ximalaya.ting.media.data.FetchManager;

public final class MediaDatabaseHelper extends SQLiteOpenHelper {

  /**
   * Null until ensureDatabase opens it and again after close.
   */
  public SQLiteDatabase database;

  public MediaDatabaseHelper(final CacheConfig config) {
    super(
        config.context,
        FetchManager.class.getPackage().getName() + "_" + config.name,
        null,
        1);
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
    db.execSQL("create table if not exists media (id integer primary key autoincrement, url text, cache_dir text, size text, create_time integer, last_use_time integer);");
    // Each media_part row points at its parent through media_id, holding the half-open byte range
    // from start to end.
    db.execSQL("create table if not exists media_part (id integer primary key autoincrement, media_id integer, start integer, end integer, cache_name text, create_time integer, last_use_time integer);");
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    db.execSQL("DROP TABLE media");
    db.execSQL("DROP TABLE media_part");
  }

  public final void ensureDatabase() {
    if (null == database) {
      database = getWritableDatabase();
    }
  }

  @Override
  public final void close() {
    if (null != database) {
      database.close();
      database = null;
    }
  }

  public final MediaRecord findLeastRecentUsed() {
    final Cursor cursor =
        database.rawQuery("SELECT * FROM media ORDER BY last_use_time LIMIT 1", null);
    // Ascending order puts the smallest last_use_time first, so this is the entry touched longest
    // ago; an empty table gives null.
    if (null != cursor && cursor.moveToFirst()) {
      return MediaRecord.fromCursor(cursor);
    } else {
      return null;
    }
  }

  public final MediaRecord findMediaByUrl(final String url) {
    final Cursor cursor = database.query("media", null, "url=?", new String[]{url}, null, null, null);
    // Only the first matching row is read, and fromCursor closes the cursor.
    return MediaRecord.fromCursor(cursor);
  }

  public final void deleteMedia(final long id) {
    final String[] args = new String[]{String.valueOf(id)};
    database.delete("media", "id=?", args);
    // The same id argument also removes every part row whose media_id points at this entry.
    database.delete("media_part", "media_id=?", args);
  }

  public final void deleteMediaPart(final long id) {
    database.delete("media_part", "id=?", new String[]{String.valueOf(id)});
  }

  public final void updateMedia(final MediaRecord record) {
    record.lastUseTime = System.currentTimeMillis();
    final ContentValues values = MediaRecord.toContentValues(record);
    // toContentValues leaves id out, so it is added back here.
    values.put("id", record.id);
    database.update("media", values, "id=?", new String[]{String.valueOf(record.id)});
  }

  public final void updateMediaPart(final MediaPartRecord record) {
    record.lastUseTime = System.currentTimeMillis();
    final ContentValues values = MediaPartRecord.toContentValues(record);
    values.put("id", record.id);
    database.update("media_part", values, "id=?", new String[]{String.valueOf(record.id)});
  }
}
