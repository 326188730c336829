/*
 * Stores a string value under a key within the caller's host scope: the value is UTF-8 encoded and
 * written to the shared component cache with the current time, on a pool thread, and the outcome
 * is reported through the callback.
 */
package com.ximalaya.ting.android.hybridview.storage;

import android.text.TextUtils;

import com.ximalaya.ting.android.hybridview.HybridPage;
import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.cache2.CompCache;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.jsapi.JsAction;
import com.ximalaya.ting.android.hybridview.util.ThreadPool;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * 存储到本地的数据库
 */
public class SetStorageAction extends BaseStorageAction {

    @Override
    public final void handlePage(HybridPage page, final JSONObject args, final JsAction.Callback callback, Component component, String urlString) {
        // Unlike the get and remove actions, the parent handler runs before the attachment check,
        // so it is invoked even for detached pages, which then get no reply.
        super.handlePage(page, args, callback, component, urlString);
        if (!page.isAttached()) {
            return;
        }

        final String host = resolveHost(component, urlString);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (args == null) {
                    callback.invoke(NativeResponse.withCode(60011L, "args is illeg:alarges is null"));
                } else {
                    String key = args.optString("key", null);
                    // Both key and value must be non-empty, so an empty string can never be stored
                    // as a value.
                    String value = args.optString("value", null);
                    if (TextUtils.isEmpty(key)) {
                        callback.invoke(NativeResponse.withCode(60011L, "args is illegal:key is empty"));
                    } else if (TextUtils.isEmpty(value)) {
                        callback.invoke(NativeResponse.withCode(60011L, "args is illegal:value is empty"));
                    } else {
                        try {
                            byte[] data = value.getBytes("UTF-8");

                            // The timestamp passed with the data is the write time; a false result
                            // from put is reported as code 30013.
                            boolean success = CompCache.getInstance().put(key, host, data, System.currentTimeMillis());
                            if (success) {
                                callback.invoke(NativeResponse.success());
                            } else {
                                callback.invoke(NativeResponse.withCode(30013L,"cache failed!"));
                            }
                        } catch (UnsupportedEncodingException e) {
                            // Encoding failure maps to code 30012, the same code the get action
                            // uses when decoding fails.
                            callback.invoke(NativeResponse.withCode(30012L,"Encoding value failed:"+e.getMessage()));
                        }

                    }
                }
            }
        });

    }
}
