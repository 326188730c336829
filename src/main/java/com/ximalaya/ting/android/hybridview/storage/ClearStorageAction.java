/*
 * Wipes every stored entry from the shared component cache on a pool thread, then reports success
 * to the page.
 */
package com.ximalaya.ting.android.hybridview.storage;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.cache2.CompCache;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.hybridview.util.ThreadPool;

import org.json.JSONObject;

/*
*清空全部的数据
 */
public class ClearStorageAction extends BaseStorageAction {

    @Override
    public final void handlePage(final HybridPage page, final JSONObject args, final JsAction.Callback callback, Component component, final String urlString) {
        super.handlePage(page, args, callback, component, urlString);
        // The delete runs off the calling thread, and the callback below fires right after
        // scheduling, so success is reported before the rows are actually gone.
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                CompCache cache = CompCache.getInstance();
                SQLiteDatabase db = cache.acquireDatabase();
                // No database was acquired, so there is nothing to release and the clear is
                // silently skipped.
                if (db == null) {
                    return;
                }
                try {
                    String whereclase = null;
                    String[] whereArgs = null;
                    // A null where clause makes SQLite delete all rows, across every host.
                    db.delete(cache.tableName, whereclase, whereArgs);
                    // Resets the cached row count so it matches the now-empty table.
                    cache.entryCount.set(0);
                } catch (Exception e) {
                    Log.e("cache", e.getMessage());
                } finally {
                    // Pairs with the acquire above even when delete throws.
                    cache.releaseDatabase();
                }
            }
        });
        if (page.isAttached() && callback != null) {
            callback.invoke(NativeResponse.success());
        }
    }

}
