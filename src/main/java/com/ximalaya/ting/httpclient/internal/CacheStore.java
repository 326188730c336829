/*
 * Persists cached HTTP responses by URL through the provider's request, param and header tables.
 * loadEntry takes the read lock and saveEntry takes the write lock of one ReentrantReadWriteLock,
 * so loads can overlap each other but never a save. saveEntry replaces any row with the same URL
 * and rewrites its params and headers. It then drops the rows with the lowest update_time until
 * the database file fits maxSize. markUsed sets update_time to now so that entries that are read
 * stay longer.
 */
package com.ximalaya.ting.httpclient.internal;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.ximalaya.ting.httpclient.internal.cursor.CachedResponse;
import com.ximalaya.ting.httpclient.internal.cursor.CursorMapper;
import com.ximalaya.ting.httpclient.internal.cursor.CursorMapperLegacy;

import java.io.File;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

public final class CacheStore {
    /**
     * maxSize is compared with the byte length of the database file. That file has the same name
     * the provider's helper opens.
     */
    public CacheStore(Context context, int maxSize) {
        resolver = context.getContentResolver();
        dbFile = context.getDatabasePath("http_client_cache");
        this.maxSize = maxSize;
    }

    /**
     * Finds the request row by URL, then fills params and headers from the rows whose request_id
     * equals its id. Params and headers are read with different cursor mappers.
     */
    public CachedResponse loadEntry(String url) {
        CachedResponse response;
        readLock.lock();
        try {
            Cursor requestCursor = resolver.query(Provider.requestUri, null, "url = ? ", new String[]{url}, null);
            response = CachedResponse.fromCursor(requestCursor);
            // Returning here still runs the finally block, so the read lock is released.
            if (response == null) {
                return null;
            }

            Cursor paramCursor = resolver.query(Provider.paramUri, null, "request_id = ? ", new String[]{String.valueOf(response.id)}, null);
            response.setParams(CursorMapperLegacy.toMap(paramCursor));

            Cursor headerCursor = resolver.query(Provider.headerUri, null, "request_id = ? ", new String[]{String.valueOf(response.id)}, null);
            response.setHeaders(CursorMapper.toMap(headerCursor));

        } finally {
            readLock.unlock();
        }
        return response;
    }

    public void saveEntry(CachedResponse value) {
        writeLock.lock();
        try {
            long id;

            ContentValues requestValues = new ContentValues();
            requestValues.put("url", value.url);
            requestValues.put("response_code", value.responseCode);
            requestValues.put("response_body", value.body);
            requestValues.put("update_time", value.updateTime);
            // Response headers are stored as one JSON string column, while request params and
            // headers get their own tables.
            requestValues.put("response_headers", new JSONObject(value.responseHeaders).toString());
            Cursor requestCursor = resolver.query(Provider.requestUri, null, "url = ? ", new String[]{value.url}, null);
            // An existing row for the URL is updated in place and keeps its id. Its old params and
            // headers are deleted first, so the inserts below replace them rather than add to
            // them.
            if (requestCursor.moveToFirst()) {
                id = requestCursor.getInt(requestCursor.getColumnIndex("id"));

                resolver.delete(Provider.paramUri, "request_id = ?", new String[]{String.valueOf(id)});
                resolver.delete(Provider.headerUri, "request_id = ?", new String[]{String.valueOf(id)});

                resolver.update(Provider.requestUri, requestValues, "id = ?", new String[]{String.valueOf(id)});
            } else {
                Uri requestUri = resolver.insert(Provider.requestUri, requestValues);
                // The new id is parsed from the last segment of the URI that Provider.insert
                // returns.
                id = ContentUris.parseId(requestUri);
            }
            requestCursor.close();
            // A null map writes no rows, so loading the entry later yields whatever the mapper
            // returns for an empty cursor.
            Map<String, String> params = value.params;
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    ContentValues paramValues = new ContentValues();
                    paramValues.put("request_id", id);
                    paramValues.put("name", entry.getKey());
                    paramValues.put("value", entry.getValue());
                    resolver.insert(Provider.paramUri, paramValues);
                }
            }

            Map<String, String> headers = value.headers;
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    ContentValues headerValues = new ContentValues();
                    headerValues.put("request_id", id);
                    headerValues.put("name", entry.getKey());
                    headerValues.put("value", entry.getValue());
                    resolver.insert(Provider.headerUri, headerValues);
                }
            }
            // Eviction runs after the new rows are written and still under the write lock. If the
            // saved entry has the lowest update_time, it can be removed itself.
            evictOld();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * Moves the row to the back of the eviction order. Unlike the other methods, it takes no lock.
     */
    public void markUsed(int id) {
        ContentValues cv = new ContentValues();
        cv.put("update_time", System.currentTimeMillis());
        resolver.update(Provider.requestUri, cv, "id = ?", new String[]{String.valueOf(id)});
    }

    // Drops the least recently used entries while the database file exceeds maxSize.
    private void evictOld() {
        // Each pass re-queries all requests in ascending update_time and deletes only the first
        // row with its params and headers, then checks the size again. The loop also stops when no
        // rows are left, even if the file is still too large.
        while (dbFile.length() > maxSize) {
            Cursor c = resolver.query(Provider.requestUri, null, null, null, "update_time");
            if (!c.moveToFirst()) {
                c.close();
                break;
            }
            int id = c.getInt(c.getColumnIndex("id"));
            c.close();
            resolver.delete(Provider.requestUri, "id = ?", new String[]{String.valueOf(id)});
            resolver.delete(Provider.paramUri, "request_id = ?", new String[]{String.valueOf(id)});
            resolver.delete(Provider.headerUri, "request_id = ?", new String[]{String.valueOf(id)});
        }
    }

    private ContentResolver resolver;
    private File dbFile;
    private int maxSize;

    /**
     * This one lock pair is shared by loadEntry and saveEntry.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
    private ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
}
