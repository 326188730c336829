/*
 * Holds six process-wide key sets. The local sets name the keys this process handles, and the
 * global sets hold the lists merged from all processes. The receivers read the local sets;
 * loadKeys replaces the global references with fresh sets parsed from the global store.
 */
package com.ximalaya.ting.android.xmlymmkv.broadcast.trigger;

import android.content.Context;

import com.ximalaya.ting.android.xmuimonitorbase.core.AppMethodBeat;

import java.util.HashSet;

/**
 * Description: 记录事件触发的key
 */
public final class TriggerKeys {

    public static HashSet<String> globalSaveKeys;
    public static HashSet<String> localSaveKeys;

    public static HashSet<String> globalDeleteKeys;
    public static HashSet<String> localDeleteKeys;

    public static HashSet<String> globalUpdateKeys;
    public static HashSet<String> localUpdateKeys;

    static {
        AppMethodBeat.i(6457);
        globalSaveKeys = new HashSet<>();
        localSaveKeys = new HashSet<>();

        globalDeleteKeys = new HashSet<>();
        localDeleteKeys = new HashSet<>();

        globalUpdateKeys = new HashSet<>();
        localUpdateKeys = new HashSet<>();
        AppMethodBeat.o(6457);
    }

    /**
     * Replaces the global sets rather than filling them, so code holding an earlier reference
     * keeps the old contents. A missing or unparseable stored entry gives an empty set.
     */
    public static void loadKeys(Context context) {
        AppMethodBeat.i(6456);
        globalSaveKeys =
                TriggerMMKV.getInstance(context).getGlobalKeys("key_save");
        globalDeleteKeys =
                TriggerMMKV.getInstance(context).getGlobalKeys("key_delete");
        globalUpdateKeys =
                TriggerMMKV.getInstance(context).getGlobalKeys("key_update");
        AppMethodBeat.o(6456);
    }

}
