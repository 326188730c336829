/*
 * Holds one cached HTTP response in plain public fields. fromCursor fills the row fields from a
 * query on the request table and decodes response_headers from a JSON object; params and headers
 * are filled afterwards through the setters.
 */
package com.ximalaya.ting.httpclient.internal.cursor;

import android.database.Cursor;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One cached response: a row of the request table (schema CREATE_TABLE), with the request's
 * params and headers from the param and header tables.
 */
public final class CachedResponse {

    /**
     * fromCursor looks each column up by these names, so renaming a column here means renaming it
     * there too.
     */
    public static final String CREATE_TABLE = "CREATE TABLE request (id INTEGER PRIMARY KEY, url TEXT,"
            + " response_code INTEGER, response_body TEXT, update_time INTEGER, response_headers TEXT)";

    public int id;
    public String url;
    public int responseCode;
    public String body;
    public long updateTime;
    /**
     * Filled from response_headers by fromCursor; it is never null after that call and is empty
     * when the column is null.
     */
    public Map<String, String> responseHeaders;
    public Map<String, String> params;
    public Map<String, String> headers;

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    /**
     * The first row of the cursor, or null when it has none. The cursor is closed.
     */
    public static CachedResponse fromCursor(Cursor cursor) {
        try {
            // Every path, including an empty cursor and bad header JSON, closes the cursor in
            // finally, so the caller must not use it afterwards.
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            CachedResponse response = new CachedResponse();
            response.id = cursor.getInt(cursor.getColumnIndex("id"));
            response.url = cursor.getString(cursor.getColumnIndex("url"));
            response.responseCode = cursor.getInt(cursor.getColumnIndex("response_code"));
            response.body = cursor.getString(cursor.getColumnIndex("response_body"));
            response.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
            response.responseHeaders = new HashMap<>();
            String headers = cursor.getString(cursor.getColumnIndex("response_headers"));
            if (headers != null) {
                // The column holds a JSON object of header names to values, e.g.
                // {"Content-Type":"text/plain"} gives one map entry; optString turns a non-string
                // value into its string form.
                JSONObject json = new JSONObject(headers);
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String name = it.next();
                    response.responseHeaders.put(name, json.optString(name));
                }
            }
            return response;
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
