/*
 * Shared storage logic behind the set, get and remove bridge actions. Entries live in the
 * StorageCache table keyed by key plus a namespace id, so pages in different namespaces cannot see
 * each other's values. Each method checks its arguments, answers with code 60011 for bad input,
 * 30013 for a failed write or 30012 for an encoding error, and otherwise returns success with the
 * affected key and namespace.
 */
package com.ximalaya.ting.android.hybridview.provider.localstorage;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import lib.hybrid.bridge.core.web.cache.StorageCache;

import com.ximalaya.ting.android.hybridview.NativeResponse;
import com.ximalaya.ting.android.hybridview.component.Component;
import com.ximalaya.ting.android.hybridview.provider.BaseAction;
import com.ximalaya.ting.android.hybridview.provider.BaseJsSdkAction;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class BaseStorageAction extends BaseAction {

    /**
     * For an http or https host the namespace is the URL's host part, so every page on one domain
     * shares entries; any other host falls back to the component's id, or "" when there is no
     * component.
     */
    public String getCompId(Component component, String host) {
        if (!host.startsWith("http://") && !host.startsWith("https://")) {
            return component == null ? "" : component.getId();
        }

        return Uri.parse(host).getHost();
    }

    public void setItem(JSONObject params, final BaseJsSdkAction.ResponseCallback cb, String compId) {
        if (params == null) {
            NativeResponse response = new NativeResponse(60011L,
                    "args is illeg:alarges is null");
            if (cb.enabled) {
                cb.onResponse(response);
            }
            return;
        }

        // optString with a null default gives null for a missing key, and TextUtils.isEmpty treats
        // null and "" alike.
        String key = params.optString("key", null);
        String value = params.optString("value", null);

        if (TextUtils.isEmpty(key)) {
            NativeResponse response = new NativeResponse(60011L,
                    "args is illegal:key is empty");
            if (cb.enabled) {
                cb.onResponse(response);
            }
            return;
        }

        // An empty value is rejected, so "" can never be stored; removal goes through removeItem
        // instead.
        if (TextUtils.isEmpty(value)) {
            NativeResponse response = new NativeResponse(60011L,
                    "args is illegal:value is empty");
            if (cb.enabled) {
                cb.onResponse(response);
            }
            return;
        }

        try {
            // Values are stored as UTF-8 bytes together with the current time, and getItem decodes
            // them with the same charset.
            boolean success = StorageCache.getInstance().put(key, compId, value.getBytes("UTF-8"), System.currentTimeMillis());
            if (success) {
                NativeResponse response = NativeResponse.success();
                if (cb.enabled) {
                    cb.onResponse(response);
                }
            } else {
                NativeResponse response = new NativeResponse(30013L,
                        "cache failed!");
                if (cb.enabled) {
                    cb.onResponse(response);
                }
            }
        } catch (UnsupportedEncodingException e) {
            String msg = "Encoding value failed:" + e.getMessage();
            NativeResponse response = new NativeResponse(30012L, msg);
            if (cb.enabled) {
                cb.onResponse(response);
            }
        }

    }

    public void getItem(JSONObject params, final BaseJsSdkAction.ResponseCallback cb, String compId) {
        if (params == null) {
            NativeResponse response = new NativeResponse(60011L,
                    "args is illegal:args is illegal");
            if (cb.enabled) {
                cb.onResponse(response);
            }
            return;
        }

        String key = params.optString("key", null);
        if (TextUtils.isEmpty(key)) {
            NativeResponse response = new NativeResponse(60011L,
                    "args is illegal:key is empty");
            if (cb.enabled) {
                cb.onResponse(response);
            }
            return;
        }

        StorageCache cache = StorageCache.getInstance();
        SQLiteDatabase database = cache.openDatabase();
        byte[] buf = null;
        if (database != null) {
            try {
                // Looks up the stored bytes (V) and expiry time (E) for this key in this namespace
                // only.
                Cursor cursor = database.rawQuery("SELECT V, E FROM " + cache.tableName + " WHERE K=? and C=?",
                        new String[]{key, compId});
                if (cursor.moveToFirst()) {
                    buf = cursor.getBlob(0);
                    long expireTime = cursor.getLong(1);
                    cursor.close();
                    // An expiry of zero or less means the entry never expires; a positive expiry
                    // in the past hides the entry as if it were absent.
                    if (expireTime > 0 && expireTime < System.currentTimeMillis()) {
                        // the entry has expired
                        buf = null;
                    } else {
                        // stamp the entry with the current time
                        SQLiteStatement statement = cache.accessStatement.acquire();
                        // The bind order is time, key, namespace and has to match the placeholders
                        // of the acquired statement.
                        statement.bindLong(1, System.currentTimeMillis());
                        statement.bindString(2, key);
                        statement.bindString(3, compId);
                        statement.executeInsert();
                    }
                } else {
                    cursor.close();
                }
            } catch (Exception e) {
                // Any database failure is logged and reported like a missing key.
                Log.e("cache", e.getMessage());
                buf = null;
            } finally {
                // The database is closed in every case, including after an exception.
                cache.closeDatabase(database);
            }
        }
        if (buf == null) {
            // Missing, expired and unreadable entries all produce the same 60011 response.
            NativeResponse response = new NativeResponse(60011L,
                    "args is illegal:key isinvalid");
            if (cb.enabled) {
                cb.onResponse(response);
            }
            return;
        }

        try {
            String result = new String(buf, "UTF-8");
            JSONObject retObj = null;
            try {
                retObj = new JSONObject();
                retObj.put("key", key);
                retObj.put("value", result);
                retObj.put("host", compId);
            } catch (Exception e) {
            }

            // The success result echoes key, value and namespace so the page can match the answer
            // to its request.
            NativeResponse response = NativeResponse.success(retObj != null ? retObj : result);
            if (cb.enabled) {
                cb.onResponse(response);
            }
        } catch (UnsupportedEncodingException e) {
            String msg = "Encoding value failed:" + e.getMessage();
            NativeResponse response = new NativeResponse(30012L, msg);
            if (cb.enabled) {
                cb.onResponse(response);
            }
        }
    }

    public void removeItem(JSONObject params, final BaseJsSdkAction.ResponseCallback cb, String compId) {
        if (params == null) {
            NativeResponse response = new NativeResponse(60011L, "args is illegal:args is illegal");

            if (cb.enabled) {
                cb.onResponse(response);
            }
            return;
        }

        String key = params.optString("key", null);
        if (TextUtils.isEmpty(key)) {
            NativeResponse response = new NativeResponse(60011L, "args is illegal:key is empty");
            if (cb.enabled) {
                cb.onResponse(response);
            }
            return;
        }

        // Removal does not report whether the key existed; the call succeeds either way.
        StorageCache.getInstance().remove(key, compId);
        JSONObject retObj = null;
        try {
            retObj = new JSONObject();
            retObj.put("host", compId);
            retObj.put("key", key);
        } catch (Exception e) {
        }

        NativeResponse response = NativeResponse.success(retObj);
        if (cb.enabled) {
            cb.onResponse(response);
        }
    }

    @Override
    public boolean needStatRunloop() {
        // Returning false keeps storage calls out of the stat runloop.
        return false;
    }

}
