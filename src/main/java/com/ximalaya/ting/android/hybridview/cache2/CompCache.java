/*
 * Persists byte-array entries in a SQLite table in the app cache directory, keyed by the pair (K,
 * C), behind a lazily created singleton. Construction creates the table, purges expired rows,
 * seeds entryCount and prepares reusable statements. put, getCached and remove each wrap their
 * work in acquireDatabase and releaseDatabase, which count users under a lock on useCount.
 * Statements are borrowed from and returned to StatementHolder slots, so concurrent callers never
 * share one compiled statement. Column E holds an expiry time in milliseconds, and a value of 0 or
 * less means the row never expires.
 */
package com.ximalaya.ting.android.hybridview.cache2;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.HybridEnv;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class CompCache {
	private static CompCache instance;
	private SQLiteDatabase database;
	private DatabaseUtils.InsertHelper insertHelper;
	private int keyIndex;
	private int timeIndex;
	private int valueIndex;
	private int subKeyIndex;
	private int expiryIndex;
	/**
	 * Number of callers currently holding the database through acquireDatabase; the object is also
	 * the lock that guards reads of closed.
	 */
	private final AtomicInteger useCount;
	/**
	 * Once true, acquireDatabase returns null and every public operation returns its failure value
	 * without touching the database.
	 */
	private boolean closed;

	/**
	 * Approximate row count: seeded from COUNT(*) at open, raised on a successful insert and
	 * lowered on a successful delete; updating an existing row leaves it unchanged.
	 */
	public final AtomicInteger entryCount = new AtomicInteger();
	public final String tableName;

	private StatementHolder selectStatement;
	private StatementHolder deleteStatement;
	private StatementHolder touchStatement;
	private StatementHolder putStatement;

	private CompCache(SQLiteDatabase database, String tableName) {
		AppMethodBeat.i(32385);
		this.database = database;
		useCount = new AtomicInteger();

		// A null database leaves every statement holder and the insert helper unset, so such an
		// instance cannot run queries.
		if (database == null) {
			this.tableName = null;
			AppMethodBeat.o(32385);
			return;
		}

		this.tableName = tableName;
		database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (K TEXT, C TEXT,T INT8, E INT8,V BLOB, PRIMARY KEY (K, C));");
		// Rows whose E is 0 never match, so entries without expiry survive; a row with E one
		// millisecond before now is deleted here at open.
		String clause = " WHERE E>0 AND E<" + System.currentTimeMillis();
		database.execSQL("DELETE FROM " + tableName + clause);
		Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM " + tableName, null);
		try {
			if (cursor.moveToFirst()) {
				entryCount.set(cursor.getInt(0));
			}
		} finally {
			cursor.close();
		}

		// Each holder compiles its SQL lazily on first acquire; the table name is concatenated in,
		// and only K and C are bound as parameters.
		selectStatement = new StatementHolder("SELECT T FROM " + tableName + " WHERE K=? and C=?");
		deleteStatement = new StatementHolder("DELETE FROM " + tableName + " WHERE K=? and C=?");
		touchStatement = new StatementHolder("UPDATE " + tableName + " SET T=? WHERE K=? and C=?");
		putStatement = new StatementHolder("UPDATE " + tableName + " SET T=?,V=?,E=? WHERE K=? and C=?");
		// Column indexes are resolved once here so insertBlob can bind values by index.
		insertHelper = new DatabaseUtils.InsertHelper(database, tableName);
		keyIndex = insertHelper.getColumnIndex("K");
		timeIndex = insertHelper.getColumnIndex("T");
		valueIndex = insertHelper.getColumnIndex("V");
		subKeyIndex = insertHelper.getColumnIndex("C");
		expiryIndex = insertHelper.getColumnIndex("E");
		AppMethodBeat.o(32385);
    }

	public static CompCache getInstance() {
        AppMethodBeat.i(32386);
		// Double-checked locking: the outer check avoids the class lock after creation, and the
		// inner check stops two threads that both saw null from opening the database twice.
		if (instance == null) {
			synchronized (CompCache.class) {
				if (instance == null) {
					try {
					    SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(HybridEnv.getApplication().getCacheDir(), "comp_cache.db"), null);
                        instance = new CompCache(db, "comp_cache");
					} catch (Exception e) {
						Log.e("cache", "CompCacheService init failed,cannot open database!");
					}
				}
			}
		}
        AppMethodBeat.o(32386);
        return instance;
    }

    /**
	 * 由调用方负责获得对数据库的使用权，以便在复杂操作时保持控制权。 在数据库使用完毕后由调用方负责释放使用权。
	 */
    public final SQLiteDatabase acquireDatabase() {
        AppMethodBeat.i(32387);
        synchronized (useCount) {
            if (closed) {
                AppMethodBeat.o(32387);
                return null;
            }
            // The counter is raised under the same lock that reads closed, so a caller either sees
            // closed or is counted; each successful acquire must be paired with one
            // releaseDatabase.
            useCount.incrementAndGet();
            SQLiteDatabase db = database;
            AppMethodBeat.o(32387);
            return db;
        }
    }

    public final void releaseDatabase() {
        AppMethodBeat.i(32388);
        synchronized (useCount) {
            useCount.decrementAndGet();
        }
        AppMethodBeat.o(32388);
    }

    /**
     * Reads column T for the (key, subKey) row. simpleQueryForLong throws when no row matches, and
     * the empty catch turns that into -1, so -1 means a missing row or a failure; put uses this to
     * choose insert over update.
     */
    private long countEntry(String key, String subKey) {
        AppMethodBeat.i(32389);
        if (acquireDatabase() == null) {
            AppMethodBeat.o(32389);
            return -1L;
        }
        SQLiteStatement stat = null;
        try {
            stat = selectStatement.acquire();
            stat.bindString(1, key);
            stat.bindString(2, subKey);
            return stat.simpleQueryForLong();
        } catch (Exception e) {
        } finally {
            if (stat != null) {
                selectStatement.release(stat);
            }
            // The finally block runs after the return value is computed, so the use count is
            // released on every path.
            releaseDatabase();
            AppMethodBeat.o(32389);
        }
        return -1;
    }

    /**
	 * 读取缓存数据,返回为byte[]
	 */
    public final Object getCached(String key, String subKey) {
        AppMethodBeat.i(32390);
        if (acquireDatabase() == null) {
            AppMethodBeat.o(32390);
            return null;
        }

        Cursor cursor;
        try {
            cursor = database.rawQuery("SELECT V, E FROM " + tableName + " WHERE K=? and C=?", new String[]{key, subKey});
            if (cursor.moveToFirst()) {
                byte[] value = cursor.getBlob(0);
                long expiredTime = cursor.getLong(1);
                cursor.close();
                // 已过期的数据不返回
                if (expiredTime > 0 && expiredTime < System.currentTimeMillis()) {
                    return null;
                } else {
                    // Stamps column T with the current time for the row just read.
                    SQLiteStatement stat = touchStatement.acquire();
                    stat.bindLong(1, System.currentTimeMillis());
                    stat.bindString(2, key);
                    stat.bindString(3, subKey);
                    stat.executeInsert();

                    return value;
                }
            }
            cursor.close();

            return null;
        } catch (Exception e) {
            Log.e("cache", e.getMessage());
        } finally {
            releaseDatabase();
            AppMethodBeat.o(32390);
        }
        return null;
    }

    /**
	 * 删除一个缓存
	 */
    public final void remove(String key, String subKey) {
        AppMethodBeat.i(32391);
        if (acquireDatabase() == null) {
            AppMethodBeat.o(32391);
            return;
        }
        SQLiteStatement stat = null;
        try {
            stat = deleteStatement.acquire();
            stat.bindString(1, key);
            stat.bindString(2, subKey);
            // entryCount is lowered only when the call returns a value above 0.
            if (stat.executeInsert() > 0) {
                entryCount.decrementAndGet();
            }
        } catch (Exception e) {
            Log.e("cache", e.getMessage());
        } finally {
            if (stat != null) {
                deleteStatement.release(stat);
            }
            releaseDatabase();
            AppMethodBeat.o(32391);
        }
    }

	/**
	 * Adds a new row with expiredTime written to T and E set to 0. InsertHelper keeps bound values
	 * between prepareForInsert and execute, so the whole bind-and-execute sequence runs under a
	 * lock on insertHelper.
	 */
	private boolean insertBlob(String key, String subKey, byte[] value, long expiredTime) {
		AppMethodBeat.i(32392);
		if (acquireDatabase() == null) {
			AppMethodBeat.o(32392);
			return false;
		}
		synchronized (insertHelper) {
			try {
				insertHelper.prepareForInsert();
				insertHelper.bind(keyIndex, key);
				insertHelper.bind(timeIndex, expiredTime);
				insertHelper.bind(valueIndex, value);
				insertHelper.bind(subKeyIndex, subKey);
				insertHelper.bind(expiryIndex, 0L);
				// execute returns the new row id, or -1 on failure such as a duplicate (K, C) key,
				// so only a real insert raises entryCount.
				if (insertHelper.execute() >= 0) {
					entryCount.incrementAndGet();
					return true;
				}
			} catch (Exception e) {
				Log.e("cache", e.getMessage());
			} finally {
				releaseDatabase();
				AppMethodBeat.o(32392);
			}
			return false;
		}
	}

	/**
	 * 写入缓存,值须为byte[]
	 */
	public final boolean put(String key, String subKey, Object value, long expiredTime) {
        AppMethodBeat.i(32393);
		// Values other than byte[] are rejected with false before any database access.
		if (value instanceof byte[]) {
			long c = countEntry(key, subKey);
			// A negative result means there is no existing row for (key, subKey), so a fresh
			// insert is done; otherwise the existing row is updated in place.
			if (c < 0) {
				boolean ret = insertBlob(key, subKey, (byte[]) value, expiredTime);
                AppMethodBeat.o(32393);
                return ret;
			}
			if (acquireDatabase() == null) {
                AppMethodBeat.o(32393);
                return false;
			}
			SQLiteStatement stmt = null;
			try {
				stmt = putStatement.acquire();
				// Parameter order follows the UPDATE text: T gets expiredTime, V gets the bytes, E
				// is set to 0, then K and C select the row.
				stmt.bindLong(1, expiredTime);
				stmt.bindBlob(2, (byte[]) value);
				stmt.bindLong(3, 0);
				stmt.bindString(4, key);
				stmt.bindString(5, subKey);
				return stmt.executeInsert() >= 0;
			} catch (Exception e) {
				Log.e("cache", e.getMessage());
			} finally {
				if (stmt != null) {
					putStatement.release(stmt);
				}
				releaseDatabase();
				AppMethodBeat.o(32393);
			}
			return false;
		}
        AppMethodBeat.o(32393);
        return false;
	}

	/**
	 * Single-slot cache of one compiled statement. acquire hands out the cached statement or
	 * compiles a new one, and release puts it back when the slot is empty or closes it otherwise.
	 * For example, if two threads acquire at once, one gets the cached statement and the other a
	 * fresh compile; on release the first refills the slot and the second is closed.
	 */
	final class StatementHolder {
		private final String sql;
		private SQLiteStatement statement;

		public StatementHolder(String sql) {
			this.sql = sql;
		}

		public final SQLiteStatement acquire() {
            AppMethodBeat.i(32458);
            synchronized (this) {
                if (statement != null) {
                    SQLiteStatement cached = statement;
                    // Clearing the slot gives this caller exclusive use of the statement until it
                    // calls release.
                    statement = null;
                    AppMethodBeat.o(32458);
                    return cached;
                }
                else {
                    SQLiteStatement compiled = database.compileStatement(sql);
                    AppMethodBeat.o(32458);
                    return compiled;
                }
            }
        }

        public final void release(SQLiteStatement release) {
            AppMethodBeat.i(32459);
            synchronized (this) {
                if (statement != null) {
                    release.close();
                    AppMethodBeat.o(32459);
                }
                else {
                    statement = release;
                    AppMethodBeat.o(32459);
                }
            }
        }
    }

}
