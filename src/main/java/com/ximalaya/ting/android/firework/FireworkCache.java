/*
 * Persists firework data in the private SharedPreferences file "firework_cache.cache": maps as
 * Gson JSON under a caller-given key, raw content under a fixed key, plus a read of the is_debug
 * flag.
 */
package com.ximalaya.ting.android.firework;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.Map;

/**
 * 缓存工具
 */
public final class FireworkCache {

    public static void saveMap(Context context, String key, Map<String, String> map) {
        AppMethodBeat.i(6020);
        final Gson gson = new Gson();
        // Serialization runs outside the try, so a Gson failure propagates while preference errors
        // are only printed.
        final String data = gson.toJson(map);
        try {
            SharedPreferences.Editor sp = context.getSharedPreferences("firework_cache.cache", Context.MODE_PRIVATE).edit();
            sp.putString(key, data);
            // apply writes to disk asynchronously and does not report failure.
            sp.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(6020);
    }

    public static void saveContent(Context context, String content) {
        AppMethodBeat.i(6018);
        try {
            SharedPreferences.Editor sp = context.getSharedPreferences("firework_cache.cache", Context.MODE_PRIVATE).edit();
            // Each call overwrites the single stored content value.
            sp.putString("firework_data_content", content);
            sp.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(6018);
    }

    public static boolean isDebug(Context context) {
        AppMethodBeat.i(6019);
        boolean isDebug = false;
        try {
            SharedPreferences sp = context.getSharedPreferences("firework_cache.cache", Context.MODE_PRIVATE);
            // Reports false when the flag is absent or reading the preferences fails.
            isDebug = sp.getBoolean("is_debug",false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AppMethodBeat.o(6019);
        return isDebug;
    }
}
