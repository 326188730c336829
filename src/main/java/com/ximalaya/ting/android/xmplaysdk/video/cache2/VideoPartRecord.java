/*
 * Maps video_part rows, each a start-to-end span belonging to one video row, to records and back,
 * and tests whether a position falls inside that span.
 */
package com.ximalaya.ting.android.xmplaysdk.video.cache2;

import android.content.ContentValues;
import android.database.Cursor;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.ArrayList;
import java.util.List;

public final class VideoPartRecord {
    private String cacheName;
    public long createTime;
    public long end;
    public long id;
    public long lastUseTime;
    public long start;
    public long videoId;

    /**
     * Walks with moveToNext from the cursor's current position, so a fresh cursor yields every row
     * in query order. A cursor with no rows gives an empty list and a null cursor gives null; the
     * cursor is closed after the loop.
     */
    public static List<VideoPartRecord> fromCursorList(Cursor cursor) {
        AppMethodBeat.i(41249);
        if (cursor == null) {
            AppMethodBeat.o(41249);
            return null;
        }
        List<VideoPartRecord> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            VideoPartRecord part = new VideoPartRecord();
            part.id = cursor.getLong(cursor.getColumnIndex("id"));
            part.videoId = cursor.getLong(cursor.getColumnIndex("video_id"));
            part.start = cursor.getLong(cursor.getColumnIndex("start"));
            part.end = cursor.getLong(cursor.getColumnIndex("end"));
            part.cacheName = cursor.getString(cursor.getColumnIndex("cache_name"));
            part.createTime = cursor.getLong(cursor.getColumnIndex("create_time"));
            part.lastUseTime = cursor.getLong(cursor.getColumnIndex("last_use_time"));
            list.add(part);
        }
        cursor.close();
        AppMethodBeat.o(41249);
        return list;
    }

    public static ContentValues toContentValues(VideoPartRecord record) {
        AppMethodBeat.i(41250);
        ContentValues cv = new ContentValues();
        cv.put("video_id", Long.valueOf(record.videoId));
        cv.put("start", Long.valueOf(record.start));
        cv.put("end", Long.valueOf(record.end));
        // the stored cache name is the part id
        cv.put("cache_name", String.valueOf(record.id));
        cv.put("create_time", Long.valueOf(record.createTime));
        cv.put("last_use_time", Long.valueOf(record.lastUseTime));
        AppMethodBeat.o(41250);
        return cv;
    }

    /**
     * Half-open range: with start 0 and end 100, position 99 is inside and 100 is not, so adjacent
     * parts sharing a boundary never both claim it.
     */
    public final boolean contains(long pos) {
        return this.start <= pos && pos < this.end;
    }
}
