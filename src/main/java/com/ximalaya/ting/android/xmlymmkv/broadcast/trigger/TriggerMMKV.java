/*
 * Persists sets of key names as JSON arrays in two BaseMmkv files, one for merged global lists and
 * one for per-process local lists, behind a lazily created singleton. The save methods serialize a
 * HashSet with Gson, and the get methods parse the stored string back with JSONArray. Local
 * entries are written per process under pid-suffixed names; global entries hold the merged result.
 */
package com.ximalaya.ting.android.xmlymmkv.broadcast.trigger;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmlymmkv.BaseMmkv;
import com.ximalaya.ting.android.xmlymmkv.listener.KeyChangeListener;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashSet;

import org.json.JSONArray;

/**
 * Description: 事件触发本地存储工具类
 */
public class TriggerMMKV {

    private static volatile TriggerMMKV instance;

    /**
     * Uses double-checked locking on the volatile field. Only the Context from the first call that
     * creates the instance builds the stores; contexts passed on later calls are ignored.
     */
    public static TriggerMMKV getInstance(Context context) {
        AppMethodBeat.i(6450);
        if (instance != null) {
            TriggerMMKV cached = instance;
            AppMethodBeat.o(6450);
            return cached;
        }

        synchronized (TriggerMMKV.class) {
            if (instance == null) {
                instance = new TriggerMMKV(context);
            }
        }
        TriggerMMKV created = instance;
        AppMethodBeat.o(6450);
        return created;
    }

    public BaseMmkv globalStore;

    public BaseMmkv localStore;

    private TriggerMMKV(Context context) {
        AppMethodBeat.i(6451);
        // Both listeners have empty bodies, so saves and deletes in these stores trigger no
        // callback work.
        globalStore = new BaseMmkv(context, "xmly_trigger_file_global", new KeyChangeListener() {
            @Override
            public void onKeySaved(String s) {

            }

            @Override
            public void onKeyDeleted(String s) {

            }
        });
        localStore = new BaseMmkv(context, "xmly_trigger_file_local", new KeyChangeListener() {
            @Override
            public void onKeySaved(String s) {

            }

            @Override
            public void onKeyDeleted(String s) {

            }
        });
        AppMethodBeat.o(6451);
    }

    public final void saveGlobalKeys(String key, HashSet<String> keys) {
        AppMethodBeat.i(6452);
        // Writes a JSON array of strings, for example ["a","b"], in the set's iteration order,
        // replacing any earlier list under the same key.
        globalStore.putString(key, new Gson().toJson(keys));
        AppMethodBeat.o(6452);
    }

    public final void saveLocalKeys(String key, HashSet<String> keys) {
        AppMethodBeat.i(6453);
        localStore.putString(key, new Gson().toJson(keys));
        AppMethodBeat.o(6453);
    }

    public final HashSet<String> getGlobalKeys(String key) {
        AppMethodBeat.i(6454);
        HashSet<String> keys = new HashSet<>();
        // A missing key yields the default "[]" and so an empty set. A stored value that does not
        // parse as a JSON array is logged and also gives an empty set.
        String keyString = globalStore.getString(key, "[]");
        try {
            JSONArray array = new JSONArray(keyString);
            for (int i = 0; i < array.length(); i++) {
                keys.add(array.getString(i));
            }
        } catch (Exception e) {
            Log.e("XmMMKV_TriggerMMKV", "Method: getTriggerKeys. Exception Message: " + e.getMessage());
        }
        AppMethodBeat.o(6454);
        return keys;
    }

    public final HashSet<String> getLocalKeys(String key) {
        AppMethodBeat.i(6455);
        HashSet<String> keys = new HashSet<>();
        // A missing key yields "[]" and so an empty set, which lets the merge loop treat absent
        // entries as contributing nothing.
        String keyString = localStore.getString(key, "[]");
        Log.i("XmMMKV_TriggerMMKV", "key: " + key + " keyString: " + keyString);
        try {
            JSONArray array = new JSONArray(keyString);
            for (int i = 0; i < array.length(); i++) {
                keys.add(array.getString(i));
            }
        } catch (Exception e) {
            Log.e("XmMMKV_TriggerMMKV", "Method: getTriggerLocalKeys. Exception Message: " + e.getMessage());
        }
        AppMethodBeat.o(6455);
        return keys;
    }
}
