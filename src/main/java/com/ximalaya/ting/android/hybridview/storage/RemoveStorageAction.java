/*
 * Deletes one key from the shared component cache within the caller's host scope, on a pool
 * thread, and echoes the host and key back to the page through the callback.
 */
package com.ximalaya.ting.android.hybridview.storage;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.cache2.CompCache;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.hybridview.util.ThreadPool;

import org.json.JSONObject;

/**
 * 移除对应host下的数据
 */
public class RemoveStorageAction extends BaseStorageAction {
    @Override
    public final void handlePage(HybridPage page, final JSONObject args, final JsAction.Callback callback, Component component, String urlString) {
        // Detached pages are ignored before anything is scheduled or any reply is sent.
        if (!page.isAttached()) {
            return;
        }
        super.handlePage(page, args, callback, component, urlString);

        final String host = resolveHost(component, urlString);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Missing args or an empty key yield code 60011, and the cache is not touched.
                if (args == null) {
                    callback.invoke(NativeResponse.withCode(60011L, "args is illegal:args is illegal"));
                } else {
                    String key = args.optString("key", null);
                    if (TextUtils.isEmpty(key)) {
                        callback.invoke(NativeResponse.withCode(60011L, "args is illegal:key is empty"));
                    } else {
                        // No result is read from remove, so removing a key that was never stored
                        // still reports success.
                        CompCache.getInstance().remove(key,host);
                        JSONObject jsonObject =  null;
                        try {
                            jsonObject = new JSONObject();
                            jsonObject.put("host",host);
                            jsonObject.put("key",key);
                        } catch (Exception ignored) {
                        }
                        // Reply data is the host and key pair, letting the page match this answer
                        // to its request.
                        callback.invoke(NativeResponse.successWithData(jsonObject));
                    }
                }
            }
        });

    }
}
