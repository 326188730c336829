/*
 * Maps one video table row to a mutable record and back. fromCursor serves database reads and
 * toContentValues prepares writes, both using the same column names.
 */
package com.ximalaya.ting.android.xmplaysdk.video.cache2;

import android.content.ContentValues;
import android.database.Cursor;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

public final class VideoCacheRecord {
    public String cacheDir;
    public long createTime;
    public long id;
    public long lastUseTime;
    public long size;
    public String url;

    /**
     * Leaves id out, so an insert gets an autoincrement key and an update keeps the existing key
     * unless the caller adds it.
     */
    public static ContentValues toContentValues(VideoCacheRecord record) {
        AppMethodBeat.i(41158);
        ContentValues values = new ContentValues();
        values.put("url", record.url);
        values.put("cache_dir", record.cacheDir);
        values.put("size", Long.valueOf(record.size));
        values.put("create_time", Long.valueOf(record.createTime));
        values.put("last_use_time", Long.valueOf(record.lastUseTime));
        AppMethodBeat.o(41158);
        return values;
    }

    public static VideoCacheRecord fromCursor(Cursor cursor) {
        AppMethodBeat.i(41159);
        // Only the first row is read, even if the cursor holds more, and the cursor is closed on
        // every path, so callers must not reuse it. Returns null for a null or empty cursor.
        if (cursor != null && cursor.moveToFirst()) {
            VideoCacheRecord result = new VideoCacheRecord();
            result.id = cursor.getLong(cursor.getColumnIndex("id"));
            result.url = cursor.getString(cursor.getColumnIndex("url"));
            result.cacheDir = cursor.getString(cursor.getColumnIndex("cache_dir"));
            result.size = cursor.getLong(cursor.getColumnIndex("size"));
            result.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
            result.lastUseTime = cursor.getLong(cursor.getColumnIndex("last_use_time"));
            cursor.close();
            AppMethodBeat.o(41159);
            return result;
        }
        if (cursor != null) {
            cursor.close();
        }
        AppMethodBeat.o(41159);
        return null;
    }
}
