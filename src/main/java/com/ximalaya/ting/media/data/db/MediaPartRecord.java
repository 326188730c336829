/*
 * Holds one cached byte range of a media entry and converts between media_part rows and
 * ContentValues.
 */
package com.ximalaya.ting.media.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public final class MediaPartRecord {

  public long id;
  public long mediaId;

  public long start;
  public long end;
  private String cacheName;

  public long createTime;
  public long lastUseTime;

  /**
   * Half-open range: with start 100 and end 200, offset 199 is inside and 200 is not.
   */
  public final boolean containsOffset(final long offset) {
    return start <= offset && offset < end;
  }

  /**
   * A null cursor gives null and a cursor with no rows gives an empty list. Reading starts from
   * the cursor's current position, and the cursor is closed afterwards.
   */
  public static List<MediaPartRecord> listFromCursor(Cursor cursor) {
    if (null == cursor) {
      return null;
    }
    List<MediaPartRecord> recordList = new ArrayList<MediaPartRecord>();
    while (cursor.moveToNext()) {
      MediaPartRecord record = new MediaPartRecord();
      record.id = cursor.getLong(cursor.getColumnIndex("id"));
      record.mediaId = cursor.getLong(cursor.getColumnIndex("media_id"));
      record.start = cursor.getLong(cursor.getColumnIndex("start"));
      record.end = cursor.getLong(cursor.getColumnIndex("end"));
      record.cacheName = cursor.getString(cursor.getColumnIndex("cache_name"));
      record.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
      record.lastUseTime = cursor.getLong(cursor.getColumnIndex("last_use_time"));
      recordList.add(record);
    }
    cursor.close();
    return recordList;
  }

  public static ContentValues toContentValues(MediaPartRecord record) {
    ContentValues values = new ContentValues();
    values.put("media_id", record.mediaId);
    values.put("start", record.start);
    values.put("end", record.end);
    // The stored cache name is the record's id as text, not the cacheName field.
    values.put("cache_name", String.valueOf(record.id));

    values.put("create_time", record.createTime);
    values.put("last_use_time", record.lastUseTime);
    return values;
  }
}
