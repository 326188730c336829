/*
 * Looks up one cached response on the cache worker thread and reports it through a callback. The
 * key is hashed to MD5 to match the url column, and the row with the latest expiry is read. Its
 * content reaches the callback only while it is unexpired; a miss, an expired row or a caught
 * query error ends with onResult(null). The database handle comes from the service's
 * reference-counted openDatabase and is released in the finally block.
 */
package com.ximalaya.android.sleeping.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.openplatform.util.Md5Util;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class CacheTask implements Runnable {
    private static final JoinPoint.StaticPart runStaticPart;
    final ResultCallback callback;
    final String key;
    final RequestCacheService service;

    public CacheTask(RequestCacheService requestCacheService, String key, ResultCallback resultCallback) {
        this.service = requestCacheService;
        this.key = key;
        this.callback = resultCallback;
    }

    @Override
    public void run() {
        AppMethodBeat.i(1508);
        JoinPoint joinPoint = Factory.makeJP(runStaticPart, this, this);
        try {
            CallLocationRecorder.getInstance();
            CallLocationRecorder.recordCallSite(joinPoint);
            String md5 = Md5Util.md5(this.key.getBytes());
            SQLiteDatabase openDatabase = this.service.openDatabase();
            Cursor cursor = null;
            try {
                // Ordering by expire_time desc with limit 1 picks the longest-lived row if several
                // share the hash; expire_time is in seconds, hence the division by 1000 below.
                cursor = openDatabase.query("request_cache", new String[]{"content", "expire_time"}, "url = ?", new String[]{md5}, null, null, "expire_time desc", "1");
                if (cursor != null && cursor.moveToNext()) {
                    String content = cursor.getString(0);
                    // Only unexpired entries are handed out
                    if (cursor.getLong(1) > System.currentTimeMillis() / 1000) {
                        this.callback.onResult(content);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                // Also runs on the early return above, so the openDatabase call is matched by one
                // closeDatabase even on a hit.
                this.service.closeDatabase();
            }
            // Reached on a miss, an expired row or a caught query error.
            this.callback.onResult(null);
        } finally {
            CallLocationRecorder.getInstance();
            AppMethodBeat.o(1508);
        }
    }

    static {
        AppMethodBeat.i(1509);
        // Builds the static join point that run hands to CallLocationRecorder on every call.
        Factory factory = new Factory("CacheService.java", CacheTask.class);
        runStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ximalaya.android.sleeping.cache.request.CacheService$3", "", "", "", "void"), 184);
        AppMethodBeat.o(1509);
    }
}
