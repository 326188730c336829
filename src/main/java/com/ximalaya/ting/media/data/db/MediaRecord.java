/*
 * Holds one cached media entry and converts between a media row and ContentValues.
 */
package com.ximalaya.ting.media.data.db;

import android.content.ContentValues;
import android.database.Cursor;

public final class MediaRecord {


  public long id;

  public String url;
  public String cacheDir;
  public long size;

  public long createTime;
  public long lastUseTime;

  /**
   * Reads only the first row. A null cursor or one with no rows gives null, and any non-null
   * cursor is closed before returning.
   */
  public static MediaRecord fromCursor(Cursor cursor) {
    if (null == cursor || !cursor.moveToFirst()) {
      if (null != cursor) cursor.close();
      return null;
    }
    MediaRecord record = new MediaRecord();
    record.id = cursor.getLong(cursor.getColumnIndex("id"));
    record.url = cursor.getString(cursor.getColumnIndex("url"));
    record.cacheDir = cursor.getString(cursor.getColumnIndex("cache_dir"));
    record.size = cursor.getLong(cursor.getColumnIndex("size"));

    record.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
    record.lastUseTime = cursor.getLong(cursor.getColumnIndex("last_use_time"));
    cursor.close();
    return record;
  }

  /**
   * id is left out, so an update by id has to add it separately.
   */
  public static ContentValues toContentValues(MediaRecord record) {
    ContentValues values = new ContentValues();
    values.put("url", record.url);
    values.put("cache_dir", record.cacheDir);
    values.put("size", record.size);

    values.put("create_time", record.createTime);
    values.put("last_use_time", record.lastUseTime);
    return values;
  }
}
