/*
 * Funnels all access to the request cache database through one background thread fed by a queue.
 * The singleton, built on first use through InstanceHolder, starts that worker and then queues a
 * cleanup task. That task deletes expired rows, plus rows marked deleteable when the app version
 * differs from the one saved in shared preferences, and then trims the file by size. saveCache,
 * readCache and removeCache each wrap their work in a task and submit it, so callers never touch
 * SQLite themselves. Results come back only through ResultCallback. Every task brackets its
 * database work with openDatabase and closeDatabase, which share a reference count.
 */
package com.ximalaya.android.sleeping.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.ximalaya.android.sleeping.MainApplication;
import com.ximalaya.ting.android.cpumonitor.CallLocationRecorder;
import com.ximalaya.ting.android.openplatform.util.DeviceInfo;
import com.ximalaya.ting.android.openplatform.util.Md5Util;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;

public final class RequestCacheService {
    private CacheDbHelper dbHelper;
    /**
     * Shared handle, meant to be used only while openCount is above zero.
     */
    private SQLiteDatabase database;
    private Lock lock;
    /**
     * Signalled by submit after each put and awaited by takeTask while the queue is empty.
     */
    private Condition notEmpty;
    /**
     * Number of openDatabase calls not yet matched by closeDatabase.
     */
    private AtomicInteger openCount;
    /**
     * Unbounded, so put in submit never waits for space.
     */
    private LinkedBlockingQueue<Runnable> taskQueue;

    /**
     * Holder idiom: the JVM loads this class once, on the first getInstance call, and runs the
     * static block thread-safely, so only one service and one worker thread exist.
     */
    public static final class InstanceHolder {
        private static final RequestCacheService instance;

        static {
            AppMethodBeat.i(1765);
            instance = new RequestCacheService();
            AppMethodBeat.o(1765);
        }

        public static RequestCacheService getInstance() {
            return instance;
        }
    }

    private RequestCacheService() {
        AppMethodBeat.i(1677);
        // Created before the worker starts, since the worker's takeTask reads it.
        this.taskQueue = new LinkedBlockingQueue<>();
        // Single worker thread that runs the queued cache tasks one after another
        class WorkerThread extends Thread {
            private static final JoinPoint.StaticPart runStaticPart;

            static {
                AppMethodBeat.i(906);
                // Static join point describing the worker's run method, passed to
                // CallLocationRecorder when the thread starts.
                Factory factory = new Factory("CacheService.java", WorkerThread.class);
                runStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ximalaya.android.sleeping.cache.request.CacheService$1", "", "", "", "void"), 55);
                AppMethodBeat.o(906);
            }

            WorkerThread() {
                super("request_cache");
            }

            @Override
            public void run() {
                AppMethodBeat.i(905);
                JoinPoint joinPoint = Factory.makeJP(runStaticPart, this, this);
                try {
                    CallLocationRecorder.getInstance();
                    CallLocationRecorder.recordCallSite(joinPoint);
                    // Loops for the life of the process. An exception from a task, or an interrupt
                    // raised in takeTask, is printed and the next task is taken, so one failure
                    // does not stop the worker.
                    while (true) {
                        try {
                            Runnable task = RequestCacheService.this.takeTask();
                            if (task != null) {
                                task.run();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } finally {
                    CallLocationRecorder.getInstance();
                    AppMethodBeat.o(905);
                }
            }
        }
        // The helper only needs the application context here; SQLiteOpenHelper does not open the
        // file until getWritableDatabase is called.
        this.dbHelper = new CacheDbHelper(MainApplication.getInstance());
        this.openCount = new AtomicInteger();
        this.lock = new ReentrantLock();
        this.notEmpty = this.lock.newCondition();
        // Started once the lock exists: takeTask locks it first.
        new WorkerThread().start();
        final String versionName = DeviceInfo.getVersionName(MainApplication.getInstance());
        // True when the stored version name differs from the running one; the cleanup task
        // captures this value.
        final boolean versionChanged = !versionName.equals(SharedPreferencesUtil.getInstance(MainApplication.getInstance()).getString("request_cache_clear_version"));
        // Removes expired rows; after a version change also the rows marked deleteable
        class ClearExpiredTask implements Runnable {
            private static final JoinPoint.StaticPart runStaticPart;

            @Override
            public void run() {
                AppMethodBeat.i(1475);
                JoinPoint joinPoint = Factory.makeJP(runStaticPart, this, this);
                try {
                    CallLocationRecorder.getInstance();
                    CallLocationRecorder.recordCallSite(joinPoint);
                    // Opened through the shared counter, so a task running alongside it keeps the
                    // same handle.
                    SQLiteDatabase openDatabase = RequestCacheService.this.openDatabase();
                    try {
                        // Seconds, matching the expire_time values written by the save task.
                        long nowSeconds = System.currentTimeMillis() / 1000;
                        String selection = "expire_time <= ?";
                        String[] selectionArgs = new String[]{String.valueOf(nowSeconds)};
                        if (versionChanged) {
                            // Example: with versionChanged the filter becomes "expire_time <= ? or
                            // deleteable = ?" with args now and "1", removing every expired row
                            // and every row flagged deleteable.
                            selection = new StringBuilder().append(selection).append(" or deleteable = ?").toString();
                            selectionArgs = new String[]{String.valueOf(nowSeconds), "1"};
                        }
                        openDatabase.delete("request_cache", selection, selectionArgs);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        RequestCacheService.this.closeDatabase();
                    }
                    // Runs after this task's closeDatabase and takes its own open/close pair
                    // inside trimCache.
                    RequestCacheService.trimCache(RequestCacheService.this);
                } finally {
                    CallLocationRecorder.getInstance();
                    AppMethodBeat.o(1475);
                }
            }

            static {
                AppMethodBeat.i(1476);
                Factory factory = new Factory("CacheService.java", ClearExpiredTask.class);
                runStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ximalaya.android.sleeping.cache.request.CacheService$2", "", "", "", "void"), 116);
                AppMethodBeat.o(1476);
            }
        }
        Runnable clearTask = new ClearExpiredTask();
        try {
            // Submitted from the constructor, before getInstance can return, so cleanup is the
            // first task the worker runs.
            submit(clearTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recorded as soon as the cleanup is queued, so the next start compares against this
        // version.
        SharedPreferencesUtil.getInstance(MainApplication.getInstance()).saveString("request_cache_clear_version", versionName);
        AppMethodBeat.o(1677);
    }

    // Reference-counted: the first caller opens the database, the last closeDatabase() closes it
    final synchronized SQLiteDatabase openDatabase() {
        AppMethodBeat.i(1678);
        // Example: a count going 0 to 1 opens the file through the helper; 1 to 2 just returns the
        // handle that is already open.
        if (this.openCount.incrementAndGet() == 1) {
            this.database = this.dbHelper.getWritableDatabase();
        }
        SQLiteDatabase database = this.database;
        AppMethodBeat.o(1678);
        return database;
    }

    final synchronized void closeDatabase() {
        AppMethodBeat.i(1679);
        // Example: 2 to 1 keeps the file open; 1 to 0 closes it, and the next openDatabase reopens
        // it through the helper.
        if (this.openCount.decrementAndGet() == 0) {
            this.database.close();
        }
        AppMethodBeat.o(1679);
    }

    /**
     * Blocks the worker under the lock until the queue holds an item. The while loop re-checks the
     * size after each wake-up, so a spurious wake-up just waits again.
     */
    final Runnable takeTask() throws InterruptedException {
        AppMethodBeat.i(1680);
        this.lock.lock();
        try {
            while (this.taskQueue.size() == 0) {
                this.notEmpty.await();
            }
            // Follows the size check under the same lock that submit holds while adding.
            Runnable runnable = this.taskQueue.take();
            return runnable;
        } finally {
            this.lock.unlock();
            AppMethodBeat.o(1680);
        }
    }

    /**
     * put and signal happen under the lock takeTask holds around its size check and await. A task
     * added between that check and the await therefore cannot have its signal missed.
     */
    public final void submit(Runnable runnable) throws InterruptedException {
        AppMethodBeat.i(1681);
        this.lock.lock();
        try {
            this.taskQueue.put(runnable);
            this.notEmpty.signal();
        } finally {
            this.lock.unlock();
            AppMethodBeat.o(1681);
        }
    }

    /**
     * Returns at once; the write runs later on the worker thread, after any tasks already queued.
     */
    public final void saveCache(final CacheRecord cacheRecord, final String content) {
        AppMethodBeat.i(1682);
        class SaveTask implements Runnable {
            private static final JoinPoint.StaticPart runStaticPart;

            @Override
            public void run() {
                AppMethodBeat.i(772);
                JoinPoint joinPoint = Factory.makeJP(runStaticPart, this, this);
                try {
                    CallLocationRecorder.getInstance();
                    CallLocationRecorder.recordCallSite(joinPoint);
                    SQLiteDatabase openDatabase = RequestCacheService.this.openDatabase();
                    try {
                        long expireSeconds = cacheRecord.expireTime;
                        // Only successful responses (ret == 0) with a positive lifetime are stored
                        if (!TextUtils.isEmpty(cacheRecord.url) && !TextUtils.isEmpty(content) && expireSeconds > 0) {
                            // Content that is not JSON throws here and is only printed; a body
                            // without ret reads as -1 and is not stored.
                            if (new JSONObject(content).optInt("ret", -1) == 0) {
                                String md5 = Md5Util.md5(cacheRecord.url.getBytes());
                                long nowSeconds = System.currentTimeMillis() / 1000;
                                // Example: expireTime 600 saved at 1,000,000 s gives expire_time
                                // 1,000,600.
                                long expireAt = expireSeconds + nowSeconds;
                                Cursor cursor = null;
                                try {
                                    // Only checks whether the hash exists. Any match turns the
                                    // write into an update of every row with that hash; otherwise
                                    // a new row is inserted.
                                    cursor = openDatabase.query("request_cache", new String[]{"url"}, "url = ?", new String[]{md5}, null, null, null);
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put("url", md5);
                                    contentValues.put("content", content);
                                    contentValues.put("expire_time", Long.valueOf(expireAt));
                                    contentValues.put("deleteable", Integer.valueOf(cacheRecord.deleteable ? 1 : 0));
                                    // update_time is the ordering key trimCache uses to drop the
                                    // oldest rows.
                                    contentValues.put("update_time", Long.valueOf(nowSeconds));
                                    if (cursor == null || cursor.getCount() <= 0) {
                                        openDatabase.insert("request_cache", null, contentValues);
                                    } else {
                                        openDatabase.update("request_cache", contentValues, "url = ?", new String[]{md5});
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                    RequestCacheService.this.closeDatabase();
                                }
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                } finally {
                    CallLocationRecorder.getInstance();
                    AppMethodBeat.o(772);
                }
            }

            static {
                AppMethodBeat.i(773);
                Factory factory = new Factory("CacheService.java", SaveTask.class);
                runStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ximalaya.android.sleeping.cache.request.CacheService$4", "", "", "", "void"), 224);
                AppMethodBeat.o(773);
            }
        }
        Runnable saveTask = new SaveTask();
        try {
            submit(saveTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(1682);
    }

    /**
     * The read runs later on the worker thread; CacheTask passes the content, or null, to
     * callback.
     */
    public final void readCache(String url, ResultCallback callback) {
        try {
            // The raw url is the key; CacheTask hashes it with the same MD5 step saveCache uses,
            // so reads find saved rows.
            submit(new CacheTask(this, url, callback));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void removeCache(final String url) {
        AppMethodBeat.i(1683);
        // A null or empty url queues nothing.
        if (TextUtils.isEmpty(url)) {
            AppMethodBeat.o(1683);
            return;
        }
        class RemoveTask implements Runnable {
            private static final JoinPoint.StaticPart runStaticPart;

            @Override
            public void run() {
                AppMethodBeat.i(876);
                JoinPoint joinPoint = Factory.makeJP(runStaticPart, this, this);
                try {
                    CallLocationRecorder.getInstance();
                    CallLocationRecorder.recordCallSite(joinPoint);
                    // Hashed like saveCache, so the delete matches the rows stored for this url.
                    String md5 = Md5Util.md5(url.getBytes());
                    SQLiteDatabase openDatabase = RequestCacheService.this.openDatabase();
                    try {
                        openDatabase.delete("request_cache", "url = ?", new String[]{md5});
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        RequestCacheService.this.closeDatabase();
                    }
                } finally {
                    CallLocationRecorder.getInstance();
                    AppMethodBeat.o(876);
                }
            }

            static {
                AppMethodBeat.i(877);
                Factory factory = new Factory("CacheService.java", RemoveTask.class);
                runStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "run", "com.ximalaya.android.sleeping.cache.request.CacheService$5", "", "", "", "void"), 280);
                AppMethodBeat.o(877);
            }
        }
        Runnable removeTask = new RemoveTask();
        try {
            submit(removeTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(1683);
    }

    // While the database file exceeds 100 MB, drops the older half of the rows by update_time
    static void trimCache(RequestCacheService requestCacheService) {
        AppMethodBeat.i(1684);
        // Size is taken from the file on disk; a missing path or a directory leaves nothing to
        // trim.
        File databasePath = MainApplication.getInstance().getDatabasePath("request_cache.db");
        if (!databasePath.exists() || databasePath.isDirectory()) {
            AppMethodBeat.o(1684);
            return;
        }
        SQLiteDatabase openDatabase = requestCacheService.openDatabase();
        try {
            // 104857600 bytes is 100 × 1024 × 1024; the file length is rechecked after every
            // deleting round.
            while (databasePath.length() > 104857600) {
                Cursor cursor = null;
                try {
                    // Newest first, so index count/2 is the median update_time and everything from
                    // it onward is the older half.
                    cursor = openDatabase.query("request_cache", new String[]{"update_time"}, null, null, null, null, "update_time desc", null);
                    if (cursor == null || cursor.getCount() <= 0) {
                        // Returning here passes through the outer finally, which still calls
                        // closeDatabase.
                        return;
                    }
                    // Example: with 10 rows this reads position 5, and the delete removes
                    // positions 5 to 9 plus any newer rows that tie with that update_time.
                    cursor.moveToPosition(cursor.getCount() / 2);
                    long updateTime = cursor.getLong(0);
                    cursor.close();
                    openDatabase.delete("request_cache", "update_time <= ?", new String[]{String.valueOf(updateTime)});
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            requestCacheService.closeDatabase();
            AppMethodBeat.o(1684);
        }
    }
}
