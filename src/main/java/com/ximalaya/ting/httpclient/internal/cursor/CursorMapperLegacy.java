/*
 * Turns a cursor's rows into a name-to-value map, reading the "name" and "value" columns and
 * closing the cursor in a finally block.
 */
package com.ximalaya.ting.httpclient.internal.cursor;

import android.database.Cursor;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashMap;
import java.util.Map;

public final class CursorMapperLegacy {

  public static Map<String, String> toMap(Cursor cursor) {
    AppMethodBeat.i(6287);
    Map<String, String> map = null;
    try {
      while (cursor.moveToNext()) {
        if (null == map) {
          map = new HashMap<String, String>();
        }
        // A repeated name overwrites the earlier row's value, so the last row with that name wins.
        map.put(
          cursor.getString(cursor.getColumnIndex("name")),
          cursor.getString(cursor.getColumnIndex("value")));
      }
    } finally {
      cursor.close();
      AppMethodBeat.o(6287);
    }
    return map;
  }
}
